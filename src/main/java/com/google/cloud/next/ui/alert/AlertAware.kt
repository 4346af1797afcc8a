package com.google.cloud.next.ui.alert

/**
 * Marker interface shared by [AlertViewModel] and [AlertHost].
 */
interface AlertAware
