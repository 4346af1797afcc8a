/*
 * Contract between fragment and view model: a LiveData list of content rows and a setter for the
 * experience title.
 */
package com.google.cloud.next.experiences

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.experiences.model.ExperienceContentListItem

interface ExperiencesViewModel : AppBarAwareViewModel {
    val items: LiveData<List<ExperienceContentListItem>>
    fun setExperienceTitle(title: String)
}
