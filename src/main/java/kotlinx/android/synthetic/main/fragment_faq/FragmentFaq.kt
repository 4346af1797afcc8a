/*
 * Typed Fragment accessors for the FAQ screen's list and topic picker. Each read calls
 * requireView(), which throws IllegalStateException when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_faq

import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

/**
 * Views of layout fragment_faq that FaqFragment uses, each looked up by id in the fragment's view
 * on every access (nothing is cached).
 */
val Fragment.rv_faq get() = requireView().findViewById<RecyclerView>(R.id.rv_faq)
val Fragment.spinner_question_topics get() = requireView().findViewById<Spinner>(R.id.spinner_question_topics)
