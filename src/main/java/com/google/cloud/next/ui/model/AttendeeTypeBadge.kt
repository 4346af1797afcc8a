/*
 * Turns attendee type configuration into a sortable display badge, either directly from a config
 * or by looking up the current event's config for an attendee type. Sorting uses only order, while
 * equals and hashCode cover all six fields, so two badges with the same order compare as 0 yet can
 * still be unequal.
 */
package com.google.cloud.next.ui.model

import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.AttendeeTypeConfigData

class AttendeeTypeBadge(
    private val id: String,
    val label: String,
    val iconText: String,
    val iconColor: Int?,
    val textColor: Int?,
    private val order: Int,
) : Comparable<AttendeeTypeBadge> {

    override fun compareTo(other: AttendeeTypeBadge) = order.compareTo(other.order)

    /**
     * True only when there is icon text and both colours are present. A config without a badge
     * leaves both colours null, so hasIcon is then false.
     */
    val hasIcon: Boolean by lazy {
        iconText.isNotEmpty() && iconColor != null && textColor != null
    }

    override fun toString() =
        "AttendeeTypeBadge(id=$id, label=$label, iconText=$iconText, iconColor=$iconColor, " +
                "textColor=$textColor, order=$order)"

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + iconText.hashCode()
        result = 31 * result + (iconColor?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + order
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AttendeeTypeBadge) {
            return false
        }

        if (id != other.id) return false
        if (label != other.label) return false
        if (iconText != other.iconText) return false
        if (iconColor != other.iconColor) return false
        if (textColor != other.textColor) return false
        if (order != other.order) return false

        return true
    }

    companion object {
        fun fromAttendeeType(type: AttendeeTypeData): AttendeeTypeBadge? {
            // Takes the first config whose id matches the type's value. The result is null when
            // there is no current event, no configs, or no matching id.
            val config = EventRepository.currentEvent.orNull()?.attendeeTypeConfigs?.firstOrNull { type.value == it.id }
            return config?.let {
                AttendeeTypeBadge(it.id, it.label, it.abbreviation, it.badge?.backgroundColor, it.badge?.textColor,
                                  it.order)
            }
        }

        /**
         * The abbreviation becomes iconText.
         */
        fun from(config: AttendeeTypeConfigData): AttendeeTypeBadge {
            return AttendeeTypeBadge(config.id, config.label, config.abbreviation, config.badge?.backgroundColor,
                                     config.badge?.textColor, config.order)
        }
    }
}
