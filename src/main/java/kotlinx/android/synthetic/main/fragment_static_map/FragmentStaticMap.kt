/*
 * Typed Fragment accessors for the static map's image and progress indicator. Each read throws
 * IllegalStateException from requireView() when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_static_map

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_static_map that StaticMapFragment uses, each looked up by id in the
 * fragment's view on every access (nothing is cached).
 */
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
val Fragment.image get() = requireView().findViewById<ImageView>(R.id.image)
