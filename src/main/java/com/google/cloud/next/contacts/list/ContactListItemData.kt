package com.google.cloud.next.contacts.list

data class ContactListItemData(
        val id: String = "",
        val name: String = "",
        val company: String = "",
        val photo: String = ""
) : Comparable<ContactListItemData> {
    // First letter of the name upper-cased, else its first character; a space for an empty name
    val sortKey: String
        get() =
            if (name.isEmpty()) " "
            else name.firstOrNull { it.isLetter() }?.toUpperCase()?.toString() ?: name.first().toString()

    /**
     * Natural order compares the raw names, case-sensitive. The list screen sorts with
     * ContactNameComparator instead.
     */
    override fun compareTo(other: ContactListItemData) = name.compareTo(other.name)
}
