/*
 * Typed Fragment accessors for the notification feed's list, empty text and progress indicator.
 * Each is a fresh lookup, and it throws IllegalStateException from requireView() when the fragment
 * has no view.
 */
package kotlinx.android.synthetic.main.fragment_newsfeed_notifications

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

/**
 * Views of layout fragment_newsfeed_notifications that NotificationFeedFragment uses, each looked
 * up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
val Fragment.rv_feeds_list get() = requireView().findViewById<RecyclerView>(R.id.rv_feeds_list)
/**
 * Typed as a plain View despite its tv_ prefix, so only View calls are available without a cast.
 */
val Fragment.tv_empty_list get() = requireView().findViewById<View>(R.id.tv_empty_list)
