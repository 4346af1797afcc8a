package com.google.cloud.next.schedule.adapter

/**
 * As a data class, equality covers label, value and checked; change selected via copy().
 */
internal data class MultipleChoiceOption(val label: String, val value: String, val selected: Boolean)
