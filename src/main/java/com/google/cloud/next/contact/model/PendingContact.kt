/*
 * Models an unconfirmed contact request read from JSON, converting it into detail and list-item
 * forms and ordering instances by name.
 */
package com.google.cloud.next.contact.model

import com.google.cloud.next.ui.screens.connect.contacts.ListItemPendingContactData
import com.google.gson.annotations.SerializedName
import java.util.Date

data class PendingContact (
  @SerializedName("uid") val uid: String = "",
  @SerializedName("company") val company: String = "",
  @SerializedName("name") val name: String = "",
  @SerializedName("photo") val photo: String = "",
  @SerializedName("date_added") val date_added: Date? = null
) : Comparable<PendingContact> {

  /**
   * Sets isPending and drops date_added, which only the list-item form keeps.
   */
  fun mapToContactDetail () = ContactDetail(uid = this.uid, company = this.company,
    name = this.name, photo = this.photo, isPending = true)

  fun mapToListItemPendingContactData() = ListItemPendingContactData(this.uid, this.name, this.company, this.photo, this.date_added)

  /**
   * Sort by name
   */
  override fun compareTo(other: PendingContact): Int {
    // Case-sensitive String comparison; differing uids with equal names compare as 0.
    return name.compareTo(other.name)
  }
}
