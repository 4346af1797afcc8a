/*
 * Shows a flat list of group headers, result-count sub-headers and filter groups in one
 * RecyclerView, and diffs each new list through FilterGroupDiffCallback. Each item's view type is
 * the ordinal of its FilterGroupViewType: getItemViewType returns it, and onCreateViewHolder maps
 * it back to a layout and a holder. Each filter group is drawn by a nested RecyclerView whose
 * FilterItemAdapter receives the constructor's callback, so a toggle inside any group reaches the
 * same caller. Nested horizontal lists also share one recycled view pool owned by this adapter.
 */
package com.google.cloud.next.filters.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupListItem.FilterGroup
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupListItem.Header
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupListItem.ResultCount
import com.google.cloud.next.filters.ui.FilterItemAdapter.FilterItem
import com.google.cloud.next.filter.FilterData

/**
 * An adapter for groups of [FilterData]. Filter groups are displayed under group headers, and
 * the filters of each group are displayed by a nested [FilterItemAdapter].
 */
class FilterGroupAdapter(
    onFilterCheckedStateChanged: (FilterData, isChecked: Boolean) -> Unit
) : BaseDiffAdapter<FilterGroupAdapter.FilterGroupListItem, RecyclerView.ViewHolder>(FilterGroupAdapter.FilterGroupDiffCallback()) {

    /** Items of the filter group list, each displayed with its own [FilterGroupViewType]. */
    sealed class FilterGroupListItem(open val viewType: FilterGroupViewType) {
        /** Group header for filters, which includes the name for the given group. */
        data class Header(val groupName: String, val groupNameStrRes: MessageResource?) : FilterGroupListItem(FilterGroupViewType.HEADER)

        /** Sub-header for the individual filter groups, which includes the result count for the filtered items. */
        data class ResultCount(val count: Int) : FilterGroupListItem(FilterGroupViewType.SUBHEADER)

        /**
         * A group of filter items shown in a nested list. Unlike the other items, its view type is
         * passed in, so the same group data can be laid out as flexbox, vertical or horizontal.
         * Diffing identifies it by groupId.
         */
        data class FilterGroup(
            val groupId: Int,
            val filterListItems: List<FilterItem>,
            override val viewType: FilterGroupViewType
        ) : FilterGroupListItem(viewType)
    }

    /** Different view types:
     * - HEADER - title of a filter group
     * - SUBHEADER - result count display
     * - FLEXBOX_FILTER_GROUP - filters laid out by a [FlexboxLayoutManager]
     * - VERTICAL_FILTER_GROUP - vertical list of filters
     * - HORIZONTAL_FILTER_GROUP - horizontal list of filters
     * */
    enum class FilterGroupViewType { HEADER, SUBHEADER, FLEXBOX_FILTER_GROUP, VERTICAL_FILTER_GROUP, HORIZONTAL_FILTER_GROUP }

    /** Diff callback for [FilterGroupListItem]s. */
    class FilterGroupDiffCallback : DiffUtil.ItemCallback<FilterGroupListItem>() {
        /**
         * Data-class equality compares every constructor field, so a FilterGroup counts as changed
         * when any filter item or its view type differs.
         */
        override fun areContentsTheSame(oldItem: FilterGroupListItem, newItem: FilterGroupListItem) = oldItem == newItem

        /**
         * Any two ResultCount items match whatever their counts, so a new count is a content
         * change in place. Headers match by name and groups by id. The when is exhaustive over the
         * sealed class, so adding a subtype forces a new branch here.
         */
        override fun areItemsTheSame(oldItem: FilterGroupListItem, newItem: FilterGroupListItem) =
            when (oldItem) {
                is ResultCount -> newItem is ResultCount
                is Header -> newItem is Header && oldItem.groupName == newItem.groupName
                is FilterGroup -> newItem is FilterGroup && oldItem.groupId == newItem.groupId
            }
    }

    /**
     * Given only to horizontal nested lists, so item views made for one horizontal group can be
     * reused by another.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Passed to every nested FilterItemAdapter, so checks in any group reach the same callback.
     */
    private val filterCheckedListener = onFilterCheckedStateChanged

    /**
     * onCreateViewHolder decodes this ordinal through values(), so both sides stay in step if the
     * enum is reordered.
     */
    override fun getItemViewType(position: Int) = getItem(position).viewType.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on the holder having been created from this item's own view type. For
        // example, a FilterGroup with VERTICAL_FILTER_GROUP gets a VerticalFilterGroupViewHolder,
        // which is a FilterGroupViewHolder.
        when (val listItem = getItem(position)) {
            is ResultCount -> (holder as ResultCountViewHolder).bind(listItem)
            is Header -> (holder as GroupHeaderViewHolder).bind(listItem)
            is FilterGroup -> (holder as FilterGroupViewHolder).bind(listItem)
        }
    }

    /**
     * Each view is inflated with attachToRoot false, because the RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (FilterGroupViewType.values()[viewType]) {
            FilterGroupViewType.HEADER ->
                GroupHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_header, parent, false))

            FilterGroupViewType.SUBHEADER ->
                ResultCountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_subheader, parent, false))

            FilterGroupViewType.FLEXBOX_FILTER_GROUP ->
                FlexboxFilterGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_flexbox_filter_group, parent, false))

            FilterGroupViewType.VERTICAL_FILTER_GROUP ->
                VerticalFilterGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_group_vertical, parent, false))

            FilterGroupViewType.HORIZONTAL_FILTER_GROUP ->
                HorizontalFilterGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_group_horizontal, parent, false))
        }

    /** Displays the filter group result count as a sub-header. */
    inner class ResultCountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The count is passed twice: once to choose the plural form and once as the format
         * argument that fills it.
         */
        fun bind(resultCountItem: ResultCount) {
            itemView.findViewById<TextView>(ViewIds.result_count).text =
                itemView.context.resources.getQuantityString(R.plurals.filters_resultCount, resultCountItem.count, resultCountItem.count)
        }
    }

    /** Displays a View for a [Header], where [bind] renders the given header title. */
    inner class GroupHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A string resource, when present, is shown instead of groupName. groupName still serves
         * as the header's identity in diffing.
         */
        fun bind(headerItem: Header) {
            itemView.findViewById<TextView>(ViewIds.title).text =
                if (headerItem.groupNameStrRes != null) {
                    itemView.resources.getString(headerItem.groupNameStrRes.msgResId)
                } else {
                    headerItem.groupName
                }
        }
    }

    /**
     * ViewHolder for a [FilterGroup]. Its filters are shown in a nested [RecyclerView] by a
     * [FilterItemAdapter]; subclasses provide the list, its layout manager and item animator.
     */
    abstract inner class FilterGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * There is one nested adapter per holder, kept across rebinds, so submitList diffs the new
         * filters against whatever list this holder showed last. After recycling, that list may
         * belong to another group.
         */
        private val nestedAdapter = FilterItemAdapter(filterCheckedListener)

        abstract val recyclerView: RecyclerView
        /**
         * Both factories are called only on the first bind of a view, while the nested list has no
         * layout manager yet.
         */
        abstract fun createLayoutManager(): RecyclerView.LayoutManager?
        abstract fun createItemAnimator(): RecyclerView.ItemAnimator?

        fun bind(filterGroupItem: FilterGroup) {
            recyclerView.apply {
                // The layout manager doubles as an already-set-up flag, so the manager and
                // animator are created once per view, not on every bind.
                if (layoutManager == null) {
                    layoutManager = createLayoutManager()
                    itemAnimator = createItemAnimator()
                }
                // The adapter is set only when it differs, because setting it again would make the
                // RecyclerView discard its current item views.
                if (adapter != nestedAdapter) {
                    adapter = nestedAdapter
                }
                nestedAdapter.submitList(filterGroupItem.filterListItems)
            }
        }
    }

    inner class HorizontalFilterGroupViewHolder(itemView: View) : FilterGroupViewHolder(itemView) {
        /**
         * The getter calls findViewById on every access. The itemDecorationCount check lets the
         * decoration and pool setup run only once per view; without it, every bind would stack
         * another spacing decoration.
         */
        override val recyclerView: RecyclerView
            get() = itemView.findViewById<RecyclerView>(ViewIds.filters_horizontal).apply {
                if (itemDecorationCount == 0) {
                    val decoration = SpacingItemDecoration(context, 0)
                    // Only a right inset is given, so consecutive items in the row are separated
                    // by spacing_normal.
                    decoration.setInsets(right = resources.getDimensionPixelSize(R.dimen.spacing_normal))
                    addItemDecoration(decoration)
                    // The shared pool is set inside the same one-time block as the decoration.
                    setRecycledViewPool(this@FilterGroupAdapter.recycledViewPool)
                }
            }

        override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

        /**
         * With no animator, updates to the row show without animation.
         */
        override fun createItemAnimator(): RecyclerView.ItemAnimator? = null
    }

    inner class FlexboxFilterGroupViewHolder(itemView: View) : FilterGroupViewHolder(itemView) {
        override val recyclerView: RecyclerView
            get() = itemView.findViewById(ViewIds.flexbox_filters)

        override fun createLayoutManager() = FlexboxLayoutManager(itemView.context)
        /**
         * A zero move duration makes reordered chips jump straight to their new places. Other
         * DefaultItemAnimator animations keep their durations.
         */
        override fun createItemAnimator() = DefaultItemAnimator().apply {
            moveDuration = 0L
        }
    }

    inner class VerticalFilterGroupViewHolder(itemView: View) : FilterGroupViewHolder(itemView) {
        override val recyclerView: RecyclerView
            get() = itemView.findViewById(ViewIds.filters_vertical)

        /**
         * With no animator, updates to the vertical list show without animation.
         */
        override fun createItemAnimator() = null
        override fun createLayoutManager() = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
    }
}
