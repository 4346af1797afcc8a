/*
 * Gives list fragments typed access to the contact-list views. Because the receiver is any
 * Fragment, ContactListFragment and PendingContactsFragment both read these ids from their own
 * inflated view.
 */
package kotlinx.android.synthetic.main.fragment_contact_list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ui.common.view.AlphabetScroller

/**
 * Views of layout fragment_contact_list that ContactListFragment and PendingContactsFragment uses,
 * each looked up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.alphabet_scroller get() = requireView().findViewById<AlphabetScroller>(R.id.alphabet_scroller)
/**
 * Typed as RecyclerView, so adapter and layout-manager calls need no cast.
 */
val Fragment.contact_list get() = requireView().findViewById<RecyclerView>(R.id.contact_list)
val Fragment.empty_list get() = requireView().findViewById<TextView>(R.id.empty_list)
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
