package com.google.cloud.next.schedule

/**
 * An enumerated set of all of the accepted session types.
 *
 * @param label The string label of the session type. Must exactly match the stored label or else
 * the enum value will not be parsed correctly.
 */
enum class SessionType(val label: String) {

  LEADER("1 on 1 Solution Lab"),
  GENERAL("general");

  companion object {
    // Unknown non-blank labels fall back to GENERAL; blank labels give null.
    fun fromLabel(id: String): SessionType? {
      // An exact match is tried first, so "general" and any unmatched non-blank text both give
      // GENERAL.
      return SessionType.values()
          .firstOrNull { it.label == id } ?: if(id.isBlank()) null else GENERAL
    }
  }
}
