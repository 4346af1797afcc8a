/*
 * Serves experience and FAQ content from one SessionApi source. FAQ lookups query the source on
 * every call, while all experience lookups share the single stream obtained at construction.
 * Per-title and per-id queries map that stream through small Function classes that call
 * Result.mapSuccess. The mapped streams therefore emit again whenever the source emits.
 */
package com.google.cloud.next.di.content

import javax.inject.Inject
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.experience.content.ContentItem
import com.google.cloud.next.experience.content.Experiences
import com.google.cloud.next.experience.content.Header
import com.google.cloud.next.faq.FaqItemData
import com.google.cloud.next.faq.model.FaqModule
import com.google.cloud.next.result.Result
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ExperienceRepositoryImpl @Inject constructor(private val firestoreDatasource: SessionApi) :
    ExperienceRepository {

    /**
     * Fetched once per repository instance, so fetchContentForTitle, fetchHeaderForTitle and
     * fetchExperiences all map over this same Flowable rather than calling the source again.
     */
    private val experiences: Flowable<Result<Experiences>> = firestoreDatasource.fetchExperiences()

    override fun fetchFaqModules(): Flowable<Result<List<FaqModule>>> {
        return firestoreDatasource.fetchFaq()
    }

    override fun fetchFaqItem(faqId: String): Flowable<Result<FaqItemData?>> {
        // Flattens every FAQ module into items and picks one by id, emitting null when none
        // matches.
        return firestoreDatasource.fetchFaq().map(FaqItemMapper(faqId))
    }

    override fun fetchContentForTitle(title: String): Flowable<Result<List<ContentItem>?>> {
        return experiences.map(TitleContentMapper(title))
    }

    override fun fetchHeaderForTitle(title: String): Flowable<Result<Header?>> {
        return experiences.map(TitleHeaderMapper(title))
    }

    override fun fetchExperiences(): Flowable<Result<Experiences>> {
        return experiences
    }

    private class TitleContentMapper constructor(private val title: String) :
        Function<Result<Experiences>, Result<List<ContentItem>?>> {
        override fun apply(result: Result<Experiences>): Result<List<ContentItem>?> {
            // The first section whose title equals the given one wins. A null experience, null
            // sections or no matching title all yield null content.
            return result.mapSuccess { experience ->
                experience?.sections?.firstOrNull { title == it.title }?.content
            }
        }
    }

    private class TitleHeaderMapper constructor(private val title: String) :
        Function<Result<Experiences>, Result<Header?>> {
        override fun apply(result: Result<Experiences>): Result<Header?> {
            return result.mapSuccess { experience ->
                experience?.sections?.firstOrNull { title == it.title }?.header
            }
        }
    }

    private class FaqItemMapper constructor(private val faqId: String) :
        Function<Result<List<FaqModule>>, Result<FaqItemData?>> {
        override fun apply(result: Result<List<FaqModule>>): Result<FaqItemData?> {
            // Items are searched in category order across all FAQ blocks, so if ids repeat, the
            // first match wins.
            return result.mapSuccess { modules ->
                FaqModule.mapFaqModulesToFaqItems(modules!!).firstOrNull { it.id == faqId }
            }
        }
    }
}
