package com.google.cloud.next.ui.screens.connect.contacts

import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import java.util.Date

/**
 * Pending contact shown as a list item
 * @param id                   Contact ID
 * @param name                 Contact name
 * @param company              Company name
 * @param photo                String representing the photo
 * @param dateAdded            Date the contact was added
 */
data class ListItemPendingContactData(
        val id: String = "",
        val name: String = "",
        val company: String = "",
        val photo: String = "",
        val dateAdded: Date? = null) : Comparable<ListItemPendingContactData> {

    init {
        // Creates the circle-crop transformation list; the list is not kept
        listOf(CropCircleTransformation())
    }

    // In case there's no profile photo, use the capital letter of the name instead
    val initial: String
        get() {
            return if (name.isNotEmpty()) {
                // Uses the first letter anywhere in the name, uppercased: "3dave" gives "D". A
                // name with no letters falls back to its first character ("123" gives "1"). An
                // empty name gives a single space.
                val firstLetter = name.firstOrNull { it.isLetter() }
                if (firstLetter != null) return firstLetter.uppercaseChar().toString()
                name.first().toString()
            } else {
                " "
            }
        }

    override fun compareTo(other: ListItemPendingContactData): Int {
        // Orders by name alone, case-sensitively by character code, so "Zoe" sorts before "adam".
        // Items with equal names compare as 0 even when their other fields differ.
        return name.compareTo(other.name)
    }
}
