/*
 * Plain JUnit tests of the sponsor rules, with no Android runner. The first gives
 * SponsorRepository a SessionApi built with java.lang.reflect.Proxy that answers only
 * fetchSponsors, so the repository's tiers and per-tier lists come from one fixed list. The second
 * builds a SponsorMatcher from stop phrases, a search config and weights, and indexes three mapped
 * sponsors with mapPhrases. It then searches a list that also holds an unindexed sponsor, sorting
 * the hits with SponsorComparator.
 */
package com.google.cloud.next

import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.di.exhibitor.ExhibitorTier
import com.google.cloud.next.di.exhibitor.SponsorRepository
import com.google.cloud.next.result.Success
import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.search.SponsorSearchWeights
import com.google.cloud.next.search3.SponsorMatcher
import com.google.cloud.next.sponsorsearch.SponsorComparator
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy

/** The sponsor rules: which tiers get a tab and in what order, and which sponsors a search matches. */
class SponsorRulesTest {

  /**
   * By default a sponsor gets an ExhibitorTier built with no arguments and an exhibitor_order of
   * -1.
   */
  private fun exhibitor(id: String, name: String, tier: ExhibitorTier = ExhibitorTier(), order: Int = -1) =
      Exhibitor(id = id, name = name, tier = tier, exhibitor_order = order)

  @Test
  fun tiersAreOrderedByLevelAndNegativeLevelsAreHidden() {
    val gold = ExhibitorTier("Gold", 1)
    // The levels are Platinum 0, Gold 1, Silver 2 and Partner -1. The expected tabs are Platinum,
    // Gold, Silver: Partner's negative level leaves it out, and the two Gold sponsors share one
    // tier.
    val sponsors = listOf(
        exhibitor("a", "Alder", ExhibitorTier("Silver", 2)), exhibitor("b", "Birch", gold),
        exhibitor("c", "Cedar", ExhibitorTier("Partner", -1)), exhibitor("d", "Dogwood", ExhibitorTier("Platinum", 0)),
        exhibitor("e", "Elm", gold))
    // Any call other than fetchSponsors throws UnsupportedOperationException, so the test fails if
    // the repository needs anything else from the API.
    val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SessionApi::class.java)) { _, method, _ ->
      if (method.name == "fetchSponsors") Flowable.just(Success(sponsors)) else throw UnsupportedOperationException()
    } as SessionApi
    val repository = SponsorRepository(api)

    val tiers = (repository.fetchSponsorTiers().blockingFirst() as Success).value!!
    assertEquals(listOf("Platinum", "Gold", "Silver"), tiers.map { it.label })
    // fetchSponsors(gold) keeps Birch and Elm in the order of the source list.
    assertEquals(listOf("Birch", "Elm"), (repository.fetchSponsors(gold).blockingFirst() as Success).value!!.map { it.name })
  }

  @Test
  fun searchMatchesMappedSponsorsByNameBestFirst() {
    val matcher = SponsorMatcher(
        SearchCleaningSupplies(stopPhrases = listOf("and", "of", "the")), SearchConfig(4, 0.1f, 0.3f),
        SponsorSearchWeights(blurb = 0.3f, name = 1f, atBeginning = 1f, inBody = 0.5f))
    // Cedar Roofing gets exhibitor_order 0, while the other two keep -1.
    val mapped = listOf(exhibitor("n", "Cedar Networks"), exhibitor("r", "Cedar Roofing", order = 0),
        exhibitor("k", "Kestrel Storage")).map { it.mapToSponsorListItemData() }
    matcher.mapPhrases(mapped)
    // Cedar Unmapped is added after mapPhrases has run, so it is never indexed and never matched,
    // even though its name contains Cedar.
    val all = mapped + exhibitor("u", "Cedar Unmapped").mapToSponsorListItemData()

    fun search(text: String) = matcher.matchSponsors(all, matcher.processInput(text)).sortedWith(SponsorComparator)
        .map { it.entity.name }
    // Cedar matches both indexed Cedar sponsors, and the sorted result puts Cedar Roofing, the one
    // with order 0, first.
    assertEquals(listOf("Cedar Roofing", "Cedar Networks"), search("Cedar"))
    // Both words matching reverses that order: cedar networks ranks Cedar Networks above Cedar
    // Roofing.
    assertEquals(listOf("Cedar Networks", "Cedar Roofing"), search("cedar networks"))
    // The misspelling Kestrl still finds Kestrel Storage.
    assertEquals(listOf("Kestrel Storage"), search("Kestrl"))
    // The three-letter prefix Ced matches nothing.
    assertEquals(listOf<String>(), search("Ced"))
    assertEquals(listOf<String>(), search("Zzyzx"))
  }
}
