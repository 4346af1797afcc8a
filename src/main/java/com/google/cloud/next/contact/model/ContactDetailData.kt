package com.google.cloud.next.contact.model

/**
 * The contact shown on the contact detail screen.
 */
data class ContactDetailData (
  val id: String = "",
  val name: String = "",
  val company: String = "",
  val jobTitle: String = "",
  val photo: String = "",
  val phone: String = "",
  val email: String = "",
  val linkedinUrl: String = "",
  val twitterUrl: String = "",
  val pending: Boolean = false
)
