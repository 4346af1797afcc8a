package com.google.cloud.next.termsofservice

import com.google.cloud.next.appbar.AppBarAwareViewModel

/**
 * Marks the terms screen's view model as app-bar aware, adding no members.
 */
interface TermsOfServiceViewModel: AppBarAwareViewModel
