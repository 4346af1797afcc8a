/*
 * Holds one contact or pending request, told apart by isPending, and copies it field by field into
 * the screen's ContactDetailData.
 */
package com.google.cloud.next.contact.model

/**
 * One contact or pending contact, as [ContactService.fetchContact] gives it.
 */
data class ContactDetail (
  val uid: String = "",
  val name: String = "",
  val company: String = "",
  val jobTitle: String = "",
  val photo: String = "",
  val phone: String = "",
  val email: String = "",
  val linkedin: String = "",
  val twitter: String = "",
  val isPending: Boolean = false
) {

  /**
   * linkedin and twitter are copied unchanged into linkedinUrl and twitterUrl; no URL is built
   * from them.
   */
  fun mapDataToContactDetailData() = ContactDetailData(id = this.uid, name = this.name,
    company = this.company, jobTitle = this.jobTitle, photo = this.photo, phone = this.phone,
    email = this.email, linkedinUrl = this.linkedin, twitterUrl = this.twitter,
    pending = this.isPending)
}
