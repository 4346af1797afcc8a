/*
 * Models a Firestore FAQ module tree and flattens it into FAQ items. Top-level faq-block modules
 * hold faq-category children, which hold faq-single entries. getFaqItemsByCategory walks these
 * three levels once, grouping items by category name in first-seen order and recording each
 * category's order value. The two public mappers build on that walk: one turns each group into
 * FaqCategoryData, the other joins all groups into one list. Modules of any other type are skipped
 * at every level.
 */
package com.google.cloud.next.faq.model

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.faq.FaqCategoryData
import com.google.cloud.next.faq.FaqItemData
import com.google.firebase.firestore.PropertyName

/**
 * The [data] class which defines a model for a particular module item.
 */
data class FaqModule(
    @PropertyName("order")
    val order: Int = 0,
    @PropertyName("module_type")
    val module_type: String = "",
    @PropertyName("options")
    val options: FaqModuleOption = FaqModuleOption(),
    @PropertyName("content_slots")
    val content_slots: FaqContentSlot = FaqContentSlot(),
    @PropertyName("children")
    val children: List<FaqModule> = listOf(),
) : FirestoreDocument() {
    companion object {
        const val FAQ_SINGLE = "faq-single"
        const val FAQ_CATEGORY = "faq-category"
        const val FAQ_BLOCK = "faq-block"

        fun mapFaqModulesToFaqCategoryData(modules: List<FaqModule>): List<FaqCategoryData> {
            val faqCategorizedItems = getFaqItemsByCategory(modules)
            val faqItems = faqCategorizedItems.faqItemsByCategory.entries.map {
                // The categoryOrder lookup cannot miss, because every key put into
                // faqItemsByCategory is also written into categoryOrder in the same loop step.
                FaqCategoryData(
                    category = it.key,
                    order = faqCategorizedItems.categoryOrder[it.key]!!,
                    qaList = it.value.toList()
                )
            }
            return faqItems.toList()
        }

        fun mapFaqModulesToFaqItems(modules: List<FaqModule>): List<FaqItemData> {
            val allItems = mutableListOf<FaqItemData>()
            // LinkedHashMap iteration keeps categories in first-seen order, so items come out
            // grouped by category rather than sorted by their order field.
            getFaqItemsByCategory(modules).faqItemsByCategory.forEach {
                allItems.addAll(it.value)
            }
            return allItems.toList()
        }

        private class CategorizedFaqItems(
            val faqItemsByCategory: LinkedHashMap<String, List<FaqItemData>>,
            val categoryOrder: HashMap<String, Int>
        )

        private fun getFaqItemsByCategory(
            modules: List<FaqModule>
        ): CategorizedFaqItems {
            val faqItemsByCategory: LinkedHashMap<String, List<FaqItemData>> =
                linkedMapOf()
            val categoryOrder: HashMap<String, Int> = hashMapOf()
            modules.filter { it.module_type == FAQ_BLOCK }.forEach { faqBlock ->
                faqBlock.children.filter { it.module_type == FAQ_CATEGORY }.forEach { category ->
                    val categoryName = category.content_slots.category
                    // When a category name repeats, the later module's order overwrites the
                    // earlier one.
                    categoryOrder[categoryName] = category.order
                    // Reuse a non-empty list already collected for this category, else register a new one.
                    var list = mutableListOf<FaqItemData>()
                    // A repeated category that already has items appends to its existing list, so
                    // the groups merge. For example, two blocks that each hold category A with one
                    // question give one A entry with two items. An empty stored list is replaced
                    // in place, keeping the key's position.
                    if (faqItemsByCategory.containsKey(categoryName) && faqItemsByCategory[categoryName] != null) {
                        if (!faqItemsByCategory[categoryName].isNullOrEmpty()) {
                            list = faqItemsByCategory[categoryName] as MutableList<FaqItemData>
                        } else {
                            faqItemsByCategory[categoryName] = list
                        }
                    } else {
                        faqItemsByCategory[categoryName] = list
                    }
                    // The question text also serves as the id, so id lookups match on question
                    // wording.
                    category.children.filter { it.module_type == FAQ_SINGLE }.forEach { faqItem ->
                        list.add(
                            FaqItemData(
                                question = faqItem.content_slots.question,
                                id = faqItem.content_slots.question,
                                answer = faqItem.content_slots.answer,
                                order = faqItem.order
                            )
                        )
                    }
                }
            }
            return CategorizedFaqItems(faqItemsByCategory, categoryOrder)
        }
    }
}
