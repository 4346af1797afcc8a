/*
 * Gson model of a confirmed contact with empty-string defaults, turned into the detail model or a
 * list row.
 */
package com.google.cloud.next.contact.model

import com.google.cloud.next.contacts.list.ContactListItemData
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A confirmed contact, as the event server sends it in the "connections" of [ContactsResponse].
 * Fields the contact does not share come as empty strings.
 */
data class Contact (
  @SerializedName("uid") val uid: String = "",
  @SerializedName("name") val name: String = "",
  @SerializedName("company") val company: String = "",
  @SerializedName("job_title") val job_title: String = "",
  @SerializedName("photo") val photo: String = "",
  @SerializedName("phone") val phone: String = "",
  @SerializedName("email") val email: String = "",
  @SerializedName("linkedin") val linkedin: String = "",
  @SerializedName("twitter") val twitter: String = "",
  @SerializedName("date_added") val date_added: Date? = null
) {

  /**
   * isPending is always false here, and date_added is not carried into the detail.
   */
  fun mapDataToContactDetail() = ContactDetail(uid = this.uid, name = this.name,
    company = this.company, jobTitle = this.job_title, photo = this.photo, phone = this.phone,
    email = this.email, linkedin = this.linkedin, twitter = this.twitter, isPending = false)

  /**
   * Only uid, name, company and photo reach the list row, passed by position in that order.
   */
  fun mapToListItemContactData() = ContactListItemData(this.uid, this.name, this.company, this.photo)
}
