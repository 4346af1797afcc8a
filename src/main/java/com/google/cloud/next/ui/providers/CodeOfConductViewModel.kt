/*
 * The app-bar view model type that CodeOfConductFragment exposes.
 */
package com.google.cloud.next.ui.providers

import com.google.cloud.next.appbar.AppBarAwareViewModel

interface CodeOfConductViewModel : AppBarAwareViewModel
