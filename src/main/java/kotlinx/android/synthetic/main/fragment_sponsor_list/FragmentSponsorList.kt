/*
 * Typed Fragment accessors for the sponsor list screen. Each read calls requireView(), which
 * throws IllegalStateException when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_sponsor_list

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ui.common.view.AlphabetScroller

/**
 * Views of layout fragment_sponsor_list that SponsorListFragment uses, each looked up by id in the
 * fragment's view on every access (nothing is cached).
 */
val Fragment.alphabet_scroller get() = requireView().findViewById<AlphabetScroller>(R.id.alphabet_scroller)
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
/**
 * A RecyclerView; its alphabet_scroller is the same AlphabetScroller type the contact and speaker
 * lists use.
 */
val Fragment.sponsor_list get() = requireView().findViewById<RecyclerView>(R.id.sponsor_list)
val Fragment.sponsors_empty get() = requireView().findViewById<View>(R.id.sponsors_empty)
