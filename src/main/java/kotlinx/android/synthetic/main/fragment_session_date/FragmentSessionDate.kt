/*
 * Typed Fragment accessors for one day's session list, its empty-state text and its progress
 * indicator. Each read is a fresh requireView() lookup, which throws IllegalStateException outside
 * the view lifetime.
 */
package kotlinx.android.synthetic.main.fragment_session_date

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

/**
 * Views of layout fragment_session_date that SessionDateFragment uses, each looked up by id in the
 * fragment's view on every access (nothing is cached).
 */
val Fragment.empty_state get() = requireView().findViewById<TextView>(R.id.empty_state)
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
/**
 * The agenda test finds rows through R.id.sessions, so renaming this id affects that test as well.
 */
val Fragment.sessions get() = requireView().findViewById<RecyclerView>(R.id.sessions)
