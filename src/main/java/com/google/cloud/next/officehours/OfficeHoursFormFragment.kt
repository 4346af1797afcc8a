/*
 * Runs an office-hours request form: it builds the spinner adapters and a horizontal product list,
 * passes each user choice and edit to the view model, and redraws views from the view model's
 * LiveData streams. onCreate must obtain the view model and the product adapter before
 * onViewCreated wires the observers, since the adapter's click lambda and every observer read
 * them. Choosing a track feeds the subcategory spinner through the subcategories stream. A
 * reservation event ends the flow by hiding the keyboard, logging a screen and opening the times
 * screen.
 */
package com.google.cloud.next.officehours

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.config.params.OfficeHoursOption
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.adapter.FilterAdapter
import com.google.cloud.next.adapter.OfficeHoursOptionAdapter
import com.google.cloud.next.adapter.OfficeHoursTrackDataAdapter
import com.google.cloud.next.adapter.SubcategoryArrayAdapter
import com.google.cloud.next.adapter.TrackArrayAdapter
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.model.ProductListItem
import com.google.cloud.next.util.hideKeyboardFromActivity
import com.google.cloud.next.util.setPresent
import javax.inject.Inject

class OfficeHoursFormFragment: AppBarFragment() {

    companion object{
        fun newInstance(): OfficeHoursFormFragment {
            return OfficeHoursFormFragment()
        }
    }

    /**
     * The base class reads the view model through this getter, so it must not be read before
     * onCreate has set the lateinit field.
     */
    override val screenViewModel: OfficeHoursFormViewModel
        get() = officeHoursFormViewModel

    override val layoutId: Int get() = R.layout.fragment_office_hours_form

    private lateinit var officeHoursFormViewModel: OfficeHoursFormViewModel
    private lateinit var productListAdapter: FilterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The implementation class is requested from the factory but stored under the interface
        // type, so the rest of the fragment only sees the interface.
        officeHoursFormViewModel = ViewModelProviders.of(this, viewModelFactory).get(OfficeHoursFormViewModelImpl::class.java)
        // Product taps are only forwarded to toggleProduct; the updated list comes back through
        // the products observer, which resubmits it to this adapter.
        productListAdapter = FilterAdapter {product: ProductListItem ->
            officeHoursFormViewModel.toggleProduct(product)
        }
    }

    override fun refreshData() {
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        // The subcategory spinner starts with a disabled blank placeholder, so it has something to
        // show before the first subcategories emission replaces its adapter.
        setupSubcategorySpinner()
        setupProductsRecycler()
        setupCharacterCounter()

        requireView().findViewById<Button>(ViewIds.next).setOnClickListener {
            officeHoursFormViewModel.onNext()
        }

        // Each tracks emission builds a fresh adapter and selection listener for the track spinner
        // in setTracks.
        officeHoursFormViewModel.tracks.observe(viewLifecycleOwner, Observer {
            tracks -> setTracks(tracks)
        })

        officeHoursFormViewModel .selectedTrackIndex.observe(viewLifecycleOwner, Observer{
            index -> requireView().findViewById<Spinner>(ViewIds.track).setSelection(index, false)
        })

        officeHoursFormViewModel.subcategories.observe(viewLifecycleOwner, Observer {
            subcategories -> setSubcategories(subcategories)
        })

        officeHoursFormViewModel.subcategoryEnabled.observe(viewLifecycleOwner, Observer {
            enabled -> requireView().findViewById<Spinner>(ViewIds.subcategory).isEnabled = enabled
        })

        officeHoursFormViewModel.products.observe(viewLifecycleOwner, Observer {
            products -> productListAdapter.submitList(products)
        })

        officeHoursFormViewModel.productsVisible.observe(viewLifecycleOwner, Observer {
            visible -> requireView().findViewById<Group>(ViewIds.products_group).setPresent(visible)
        })

        // When isLeader is true, the non-leader group is hidden.
        officeHoursFormViewModel.isLeader.observe(viewLifecycleOwner, Observer {
            leader -> requireView().findViewById<Group>(ViewIds.non_leader_group).setPresent(!leader)
        })

        officeHoursFormViewModel.isNextEnabled.observe(viewLifecycleOwner, Observer {
            enabled ->
            requireView().findViewById<Button>(ViewIds.next).apply {
                isEnabled = enabled
                // While disabled, tell accessibility users which required field is still missing
                contentDescription =
                    if (enabled) null else {
                        // isTellUsMoreShown is read only when isNextEnabled emits, because it is a
                        // plain property rather than LiveData. If it changes on its own, the
                        // description is not rebuilt. For example, while tell-us-more is shown,
                        // the text becomes the buttonDisabled string filled with the tellUsMore
                        // field name.
                        val fieldDescriptor = if (officeHoursFormViewModel.isTellUsMoreShown)
                            R.string.officeHours_form_tellUsMoreInput_vo else
                            R.string.officeHours_form_trackInput_vo
                        getString(R.string.officeHours_form_buttonDisabled_fieldRequired_vo, getString(fieldDescriptor))
                    }
            }
        })

        // A null emission would throw here through !!, so reservation must only carry non-null
        // requests.
        officeHoursFormViewModel.reservation.observe(viewLifecycleOwner, Observer { reservation -> showReservation(reservation!!) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupCharacterCounter() {
        // Before any typing, the counter shows the full limit from
        // max_additional_feedback_characters.
        requireView().findViewById<TextView>(ViewIds.tell_us_more_characters_remaining).text =
        getString(R.string.survey_characterCounter_text, resources.getInteger(R.integer.max_additional_feedback_characters))

        requireView().findViewById<TextInputEditText>(ViewIds.details).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(text: Editable) {
                // Remaining is the limit minus the current length. With a limit of, say, 500 and
                // 120 characters typed, it shows 380. Nothing here clamps the value, so it drops
                // below zero if the text exceeds the limit.
                val remaining = resources.getInteger(R.integer.max_additional_feedback_characters) - text.toString().length
                requireView().findViewById<TextView>(ViewIds.tell_us_more_characters_remaining).text =
                    resources.getString(R.string.survey_characterCounter_text, remaining)

                // The view model receives the whole text on every edit, after the counter has been
                // updated.
                officeHoursFormViewModel.onDetailsChanged(text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setupProductsRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.products).apply {
            // The list is horizontal and not reversed, so products scroll sideways in list order.
            layoutManager = LinearLayoutManager(this@OfficeHoursFormFragment.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                SpacingItemDecoration(requireContext(), 0).apply {
                    setInsets(
                        left = this@OfficeHoursFormFragment.resources.getDimensionPixelSize(R.dimen.spacing_micro),
                        right = this@OfficeHoursFormFragment.resources.getDimensionPixelSize(R.dimen.spacing_micro),
                        bottom = this@OfficeHoursFormFragment.resources.getDimensionPixelSize(R.dimen.spacing_micro)
                    )
                }
            )
            adapter = productListAdapter
        }
    }

    private fun setupSubcategorySpinner() {

        // listOf("") gives the placeholder dropdown exactly one blank entry.
        val defaultDropdownAdapter = ArrayAdapter<String>(requireContext(), R.layout.spinner_item, listOf(""))
        defaultDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val defaultAdapter = OfficeHoursTrackDataAdapter(
            requireContext(),
            R.layout.spinner_subcategory_default_view_disabled,
            dropDownAdapter = defaultDropdownAdapter
        )

        requireView().findViewById<Spinner>(ViewIds.subcategory).adapter = defaultAdapter
        // The spinner stays disabled and tinted light until setSubcategories receives a non-empty
        // list.
        requireView().findViewById<Spinner>(ViewIds.subcategory).isEnabled = false
        requireView().findViewById<Spinner>(ViewIds.subcategory).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.text_color_light)
    }

    private fun setTracks(data: List<OfficeHoursTrackData>) {

        // TrackArrayAdapter supplies the dropdown rows, and OfficeHoursTrackDataAdapter wraps it
        // with the closed-spinner layout.
        val dropDownAdapter = TrackArrayAdapter(requireContext(), R.layout.spinner_item, data)
        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val adapter = OfficeHoursTrackDataAdapter(
            requireContext(),
            R.layout.spinner_tracks_default_view,
            dropDownAdapter = dropDownAdapter)

        requireView().findViewById<Spinner>(ViewIds.track).adapter = adapter
        // Whenever the tracks are replaced, the selection goes back to the first row without
        // animation.
        requireView().findViewById<Spinner>(ViewIds.track).setSelection(0, false)

        requireView().findViewById<Spinner>(ViewIds.track).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The item comes from the wrapping adapter and may be null, which selectTrack's
                // nullable parameter accepts. The position is passed along so the view model can
                // report it back through selectedTrackIndex.
                officeHoursFormViewModel.selectTrack(adapter.getItem(position), position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setSubcategories(data: List<OfficeHoursOption>) {

        // An empty list swaps in the no-results placeholder and disables the spinner. Any listener
        // set by an earlier non-empty list stays attached.
        if(data.isEmpty()) {

            val defaultDropdownAdapter = ArrayAdapter<String>(requireContext(), R.layout.spinner_item, listOf(""))
            defaultDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            val defaultAdapter = OfficeHoursOptionAdapter(
                defaultDropdownAdapter,
                R.layout.spinner_subcategory_noresults,
                context = requireContext()
            )
            requireView().findViewById<Spinner>(ViewIds.subcategory).adapter = defaultAdapter
            requireView().findViewById<Spinner>(ViewIds.subcategory).isEnabled = false
            requireView().findViewById<Spinner>(ViewIds.subcategory).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.text_color_light)
        } else {

            val dropDownAdapter = SubcategoryArrayAdapter(requireContext(), R.layout.spinner_item, data)
            dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            val adapter = OfficeHoursOptionAdapter(
                dropDownAdapter,
                R.layout.spinner_subcategory_default_view,
                context = requireContext()
            )
            requireView().findViewById<Spinner>(ViewIds.subcategory).adapter = adapter

            // A new listener is installed for each non-empty list, so selections always go to
            // selectSlot with items from the current adapter.
            requireView().findViewById<Spinner>(ViewIds.subcategory).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    officeHoursFormViewModel.selectSlot(adapter.getItem(position), position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            requireView().findViewById<Spinner>(ViewIds.subcategory).isEnabled = true
            // Enabling the spinner also switches it to the light-blue tint, the counterpart of the
            // light tint used while it is disabled.
            requireView().findViewById<Spinner>(ViewIds.subcategory).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.light_blue)
        }
    }

    /**
     * This field is injected rather than passed in and is lateinit, so injection must happen
     * before showReservation runs.
     */
    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    private fun showReservation(request: OfficeHoursRequest) {

        val activity = requireActivity()
        // The keyboard is hidden and the screen is logged before navigating. If navigator is null,
        // the ?. call skips navigation, but the screen is still logged.
        activity.hideKeyboardFromActivity()

        analyticsManager.trackScreen(activity, AnalyticsTracker.Screen.OFFICE_HOURS_RESERVE_TIME)

        navigator?.openOfficeHoursTimes(request)
    }
}
