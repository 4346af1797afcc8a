/*
 * Typed Fragment accessors for the my-code screen's images, name and preferences button. Reading
 * any of them outside the fragment's view lifetime makes requireView() throw
 * IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_my_code

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_my_code that MyCodeFragment uses, each looked up by id in the
 * fragment's view on every access (nothing is cached).
 */
val Fragment.edit_preferences_button get() = requireView().findViewById<View>(R.id.edit_preferences_button)
val Fragment.profile_thumbnail get() = requireView().findViewById<ImageView>(R.id.profile_thumbnail)
/**
 * Typed as ImageView, so a bitmap can be set on it directly.
 */
val Fragment.qr_code get() = requireView().findViewById<ImageView>(R.id.qr_code)
val Fragment.user_name get() = requireView().findViewById<TextView>(R.id.user_name)
