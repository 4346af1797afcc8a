package com.google.cloud.next.appbar

import com.google.cloud.next.ui.alert.AlertHost

/**
 * An interface marking that the implementation can display error alerts and display to the user
 */
interface AlertAwareViewModel : AlertHost
