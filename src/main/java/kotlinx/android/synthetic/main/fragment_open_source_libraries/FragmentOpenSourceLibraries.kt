package kotlinx.android.synthetic.main.fragment_open_source_libraries

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_open_source_libraries that OpenSourceLibrariesFragment uses, each
 * looked up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.wv_osl get() = requireView().findViewById<WebView>(R.id.wv_osl)
