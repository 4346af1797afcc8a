/*
 * Typed Fragment accessors for the notifications opt-in screen's yes and no buttons and its text.
 * All three are plain Views, and each read throws IllegalStateException from requireView() if the
 * fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_onboarding_notification

import android.view.View
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_onboarding_notification that OnboardingNotificationFragment uses, each
 * looked up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.btn_notifications_no get() = requireView().findViewById<View>(R.id.btn_notifications_no)
val Fragment.btn_notifications_yes get() = requireView().findViewById<View>(R.id.btn_notifications_yes)
val Fragment.tv_notifications get() = requireView().findViewById<View>(R.id.tv_notifications)
