package kotlinx.android.synthetic.main.fragment_tabbed_container

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.cloud.next.R

/**
 * Views of layout fragment_tabbed_container that TabbedContainerFragment uses, each looked up by
 * id in the fragment's view on every access (nothing is cached).
 */
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)

// Unlike the others, this one gives null once the view is gone, which onSaveInstanceState relies on;
// Class.cast keeps the result a platform type, so the other uses need no `!!`.
val Fragment.view_pager get() = ViewPager::class.java.cast(view?.findViewById<ViewPager>(R.id.view_pager))
