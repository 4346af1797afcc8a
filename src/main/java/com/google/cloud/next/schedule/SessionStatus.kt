package com.google.cloud.next.schedule

/**
 * An enumerated set of all of the accepted session status values.
 *
 * @param label The string label of the session status. Must exactly match the stored label or
 * else the enum value will not be parsed correctly.
 */
enum class SessionStatus(val label: String) {
  OPEN("open"),
  FULL("full");

  companion object {
    /**
     * Exact match only; unknown or blank labels give null, with no default value.
     */
    fun fromLabel(id: String): SessionStatus? {
      return values().firstOrNull { it.label == id }
    }
  }
}
