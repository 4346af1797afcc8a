package kotlinx.android.synthetic.main.fragment_map_container

import android.view.View
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_map_container that SearchMapFragment uses, each looked up by id in the
 * fragment's view on every access (nothing is cached).
 */
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
