/*
 * Session kinds looked up by label, not name: fromLabel("expert") gives OFFICE_HOUR, and unknown
 * labels give null.
 */
package com.google.cloud.next.schedule

enum class SessionType2(val label: String) {
    SESSION("session"),
    OFFICE_HOUR("expert"),
    ;

    companion object SessionTypeLookup {
        fun fromLabel(id: String): SessionType2? {
            return SessionType2.values().firstOrNull { it.label == id }
        }
    }
}
