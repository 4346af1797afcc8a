package com.google.cloud.next

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The drawer's FAQ screen lists the seed's questions of the category the spinner picks, and drops them when that
 * category goes away; its app-bar search finds a question by a word of its answer (a word found nowhere gives the empty
 * result), keeps the search in its history, and opens the question's detail with its answer.
 */
@RunWith(RobolectricTestRunner::class)
class FaqTest : MainScreenTest() {

  @Test
  fun categorySpinnerNarrowsTheList() {
    val secondary = openFromDrawer(openMainScreen(), R.id.nav_faq)
    val list = secondary.findViewById<RecyclerView>(R.id.rv_faq)
    settle(8000) { "Where do I pick up my badge?" in texts(list) }
    assertFalse("Where can I get food?" in texts(list))

    secondary.findViewById<Spinner>(R.id.spinner_question_topics).setSelection(1)
    settle(3000) { "Where can I get food?" in texts(list) }
    assertTrue(texts(list).toString(), "Where can I get food?" in texts(list))
    assertFalse("Where do I pick up my badge?" in texts(list))

    // the selected second category goes away: the list drops its questions, and the screen still follows the data
    document("events/next27/lang/en/waves/main/pages/faq/modules/venue").delete()
    settle(3000) { "Where can I get food?" !in texts(list) }
    assertFalse(texts(list).toString(), "Where can I get food?" in texts(list))
  }

  @Test
  fun searchFindsAQuestionByAWordOfItsAnswerAndOpensIt() {
    val secondary = openFromDrawer(openMainScreen(), R.id.nav_faq)
    settle(8000) { "Where do I pick up my badge?" in texts(secondary.window.decorView) }
    shadowOf(secondary).clickMenuItem(R.id.action_search)
    settle(3000) { secondary.supportFragmentManager.findFragmentByTag("fragment_faq_search")?.view != null }
    val search = secondary.supportFragmentManager.findFragmentByTag("fragment_faq_search")!!.requireView()
    val input = secondary.findViewById<EditText>(R.id.search_input)
    val results = search.findViewById<RecyclerView>(R.id.results)
    val empty = search.findViewById<TextView>(R.id.empty_view)

    input.setText("zeppelin")
    settle(3000) { empty.visibility == View.VISIBLE && empty.text == secondary.getString(R.string.faq_emptyState) }
    assertEquals(secondary.getString(R.string.faq_emptyState), empty.text.toString())
    assertEquals(View.VISIBLE, empty.visibility)

    input.setText("lunch")
    settle(3000) { "Where can I get food?" in texts(results) }
    assertEquals(listOf("Where can I get food?"), texts(results))
    results.getChildAt(0).performClick()
    assertEquals(listOf("lunch"), secondary.factory.faqSearchHistory)
    settle(3000) { secondary.supportFragmentManager.findFragmentByTag("fragment_faq_detail")?.view != null }
    val detail = secondary.supportFragmentManager.findFragmentByTag("fragment_faq_detail")!!.requireView()
    settle(3000) { "Where can I get food?" in texts(detail) }
    assertTrue(texts(detail).containsAll(listOf("Where can I get food?",
        "The cafe on the ground level is open all day. Lunch is served from 12:00.")))
  }
}
