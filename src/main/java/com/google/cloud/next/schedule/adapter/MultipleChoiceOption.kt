/*
 * Immutable data class holding one option's label, value and checked flag.
 */
package com.google.cloud.next.schedule.adapter

internal data class MultipleChoiceOption(val label: String, val value: String, val checked: Boolean)
