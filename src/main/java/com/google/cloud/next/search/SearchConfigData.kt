package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents the search configuration data.
 *
 * @property configs The SearchConfigs object, including Faq, Sessions, Speakers, and Sponsors.
 * @property strings The SearchCleaningSupplies consisting of collections of strings.
 * @property weights The SearchWeights object, including Faq, Sessions, Speakers, and Sponsors.
 */
data class SearchConfigData(
  @PropertyName("configs") val configs: SearchConfigs = SearchConfigs(),
  @PropertyName("strings") val strings: SearchCleaningSupplies = SearchCleaningSupplies(),
  @PropertyName("weights") val weights: SearchWeights = SearchWeights()
)
