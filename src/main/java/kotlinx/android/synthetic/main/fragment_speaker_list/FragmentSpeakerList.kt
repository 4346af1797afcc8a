/*
 * Typed Fragment accessors for the speaker list screen. Each read calls requireView(), which
 * throws IllegalStateException when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_speaker_list

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ui.common.view.AlphabetScroller

/**
 * Views of layout fragment_speaker_list that SpeakerListFragment uses, each looked up by id in the
 * fragment's view on every access (nothing is cached).
 */
val Fragment.alphabet_scroller get() = requireView().findViewById<AlphabetScroller>(R.id.alphabet_scroller)
/**
 * Here empty_state is a plain View, while the session-date package's same-named property is a
 * TextView, so the import decides which type a caller gets.
 */
val Fragment.empty_state get() = requireView().findViewById<View>(R.id.empty_state)
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
val Fragment.speakers get() = requireView().findViewById<RecyclerView>(R.id.speakers)
