/*
 * Declares the reactive reads for experience content and FAQ data. Each call returns a Flowable of
 * Result, so successes and failures reach callers as emitted values, and the nullable payloads
 * leave room for a missing match.
 */
package com.google.cloud.next.di.content

import com.google.cloud.next.experience.content.ContentItem
import com.google.cloud.next.experience.content.Experiences
import com.google.cloud.next.experience.content.Header
import com.google.cloud.next.faq.FaqItemData
import com.google.cloud.next.faq.model.FaqModule
import com.google.cloud.next.result.Result
import io.reactivex.Flowable

/**
 * Repository for content displayed for experiences.
 */
interface ExperienceRepository {
    fun fetchFaqModules(): Flowable<Result<List<FaqModule>>>

    fun fetchFaqItem(faqId: String): Flowable<Result<FaqItemData?>>

    fun fetchContentForTitle(title: String): Flowable<Result<List<ContentItem>?>>

    fun fetchHeaderForTitle(title: String): Flowable<Result<Header?>>

    fun fetchExperiences(): Flowable<Result<Experiences>>
}
