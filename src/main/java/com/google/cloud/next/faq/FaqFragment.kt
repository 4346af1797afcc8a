/*
 * Shows the FAQ screen: a spinner of topic names above a list of question and answer items. Data
 * flows one way from the view model: refreshData subscribes to the topic list, the selected index,
 * the items and the alerts, and each subscriber writes into the spinner adapter, the list adapter
 * or a dialog. A spinner choice goes back through selectTopic, and the view model answers on its
 * streams. setTopics and setSelectedTopic use spinnerAdapter, so setupTopicSpinner must have run
 * before those streams deliver.
 */
package com.google.cloud.next.faq

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disableChangeAnimations
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_faq.*
import timber.log.Timber

class FaqFragment : AppBarFragment(), AdapterView.OnItemSelectedListener {
    override val layoutId = R.layout.fragment_faq
    @Inject lateinit var analyticsManager: AnalyticsTracker

    companion object {
        fun create() = FaqFragment()
    }

    override val screenViewModel: FaqListViewModel get() = faqViewModel

    private val faqAdapter = FaqItemAdapter()

    private lateinit var faqViewModel: FaqListViewModel

    private lateinit var spinnerAdapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit field is set here, so screenViewModel and refreshData must not be read
        // before onCreate.
        faqViewModel = ViewModelProviders.of(this, viewModelFactory)[FaqListViewModelImpl::class.java]
    }

    override fun refreshData() {
        // The four subscriptions go into one disposables container so they can be disposed
        // together.
        disposables.addAll(
            faqViewModel.topics
                .applyCommonSchedulers()
                .subscribe(::setTopics),
            faqViewModel.selectedIndex
                .applyCommonSchedulers()
                .subscribe(::setSelectedTopic),
            faqViewModel.qaItems
                .applyCommonSchedulers()
                .subscribe(faqAdapter::submitList),
            faqViewModel.alerts
                .applyCommonSchedulers()
                .subscribe { showAlert(it) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFaqList()
        setupTopicSpinner()
    }

    private fun setupFaqList() {
        rv_faq.layoutManager = LinearLayoutManager(context)
        rv_faq.adapter = faqAdapter
        // The injected tracker is handed to the list adapter, so injection must have happened
        // before the view is created.
        faqAdapter.setAnalyticsManager(analyticsManager)
        rv_faq.disableChangeAnimations()
    }

    private fun setupTopicSpinner() {
        spinnerAdapter = ArrayAdapter(
            context!!, R.layout.faq_spinner_item
        )
        spinnerAdapter.setDropDownViewResource(R.layout.faq_spinner_dropdown_item)

        spinner_question_topics.adapter = spinnerAdapter
        spinner_question_topics.onItemSelectedListener = this
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The cast assumes every spinner item is a String, which holds because setTopics only adds
        // strings.
        Timber.d("onItemSelected $position, ${parent?.getItemAtPosition(position) as String}")
        faqViewModel.selectTopic(position)
    }

    private fun setTopics(topics: List<String>) {
        // Clearing first makes the spinner hold exactly the latest topic list rather than an
        // appended one.
        spinnerAdapter.clear()
        spinnerAdapter.addAll(topics)
    }

    /**
     * Every emitted index is tracked as a category event, including the default index 0 the view
     * model starts with.
     */
    private fun setSelectedTopic(position: Int) {
        val selectedTopic = spinnerAdapter.getItem(position) ?: ""
        analyticsManager.trackEvent(AnalyticsTracker.FaqCategorySelectedEvent(selectedTopic))
        // Passing false sets the position without animating the change.
        spinner_question_topics.setSelection(position, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
