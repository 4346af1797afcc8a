/*
 * Shows a single FAQ entry. onCreate gets the view model, and onViewCreated reads the id passed to
 * newInstance and asks the view model to load it. The observers set up in onViewReady then write
 * each emitted question and answer into their text views. The observers are bound to the view
 * lifecycle, so a recreated view registers new ones.
 */
package com.google.cloud.next.faq

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.util.setHtml
import com.google.cloud.next.util.setStringifiedHtml

class FaqDetailFragment : AppBarFragment() {

    override val screenViewModel: FaqViewModel
        get() = faqViewModel

    override fun refreshData() {}
    override val layoutId: Int
        get() = R.layout.fragment_faq_detail

    private lateinit var faqViewModel: FaqViewModel

    override fun onViewReady() {
        super.onViewReady()
        faqViewModel.question.observe(viewLifecycleOwner, Observer { question ->
            requireView().findViewById<TextView>(ViewIds.question).setStringifiedHtml(question)
        })
        faqViewModel.answer.observe(viewLifecycleOwner, Observer { answer ->
            requireView().findViewById<TextView>(ViewIds.answer).setHtml(answer)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance and its loaded values are kept across
        // configuration changes.
        faqViewModel = ViewModelProviders
            .of(this, viewModelFactory)
            .get(FaqViewModelImpl::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment not built through newInstance has no id argument, and the !! then throws.
        val faqId = arguments?.getString(ARG_FAQ_ID)!!
        faqViewModel.loadFaqItem(faqId)
    }

    companion object Factory {
        private const val ARG_FAQ_ID = "faq_id"

        fun newInstance(faqItemId: String) = FaqDetailFragment().apply {
            arguments = bundleOf(ARG_FAQ_ID to faqItemId)
        }
    }
}
