/*
 * Lists the five onboarding stages, from benefits through location selection.
 */
package com.google.cloud.next.ui.onboarding

enum class OnboardingStep {
    BENEFITS,
    TERMS_OF_SERVICE,
    NOTIFICATIONS,
    AUTHENTICATION,
    SELECT_LOCATION
}
