/*
 * Runs the session search screen on the main screen: it opens the search from the toolbar, types
 * queries into search_input and waits on the results, empty view and history lists. shown() reads
 * a list's visible rows and returns nothing for a hidden list, which lets the same helper check
 * both results and history. The IME search action between the two queries is what records
 * pipelines in the history checked at the end.
 */
package com.google.cloud.next

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app-bar search on the Sessions tab opens the session search: a word of one title finds that session, a word
 * of no session says so, and a submitted search is kept in the search history.
 */
@RunWith(RobolectricTestRunner::class)
class SessionSearchTest : MainScreenTest() {

  @Test
  fun aWordOfOneTitleFindsThatSessionAndAWordOfNoneSaysSo() {
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(8000) { "Opening keynote" in texts(primary.window.decorView) }
    primary.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
    // The fragment is added by the menu action; its view must exist before its lists are read.
    settle(2000) { primary.supportFragmentManager.findFragmentByTag("fragment_session_search")?.view != null }
    val search = primary.supportFragmentManager.findFragmentByTag("fragment_session_search")!!.requireView()
    val input = primary.findViewById<EditText>(R.id.search_input)

    input.setText("pipelines")
    // Setting the text starts the search without submitting; the wait ends when exactly this one
    // title shows.
    settle(5000) { shown(search, R.id.results) == listOf("Building reliable data pipelines") }
    assertEquals(listOf("Building reliable data pipelines"), shown(search, R.id.results))
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

    input.setText("zebra")
    settle(5000) { search.findViewById<View>(R.id.empty_view).isShown }
    assertEquals("No sessions", search.findViewById<TextView>(R.id.empty_view).text.toString())
    // With no matches the results list is hidden, not just emptied.
    assertEquals(false, search.findViewById<View>(R.id.results).isShown)

    // Clearing the query swaps the results for the history list.
    primary.findViewById<View>(R.id.search_clear).performClick()
    settle(3000) { search.findViewById<View>(R.id.history).isShown }
    // Only the submitted query is kept; zebra was typed but never submitted.
    assertEquals(listOf("pipelines"), shown(search, R.id.history))
  }

  /** The names of the sessions, or the searches, in the list [listId] under [view] when it is shown. */
  private fun shown(view: View, listId: Int): List<String> {
    val list = view.findViewById<RecyclerView>(listId)
    // A hidden list counts as empty even if it still holds rows.
    if (!list.isShown) return listOf()
    // Session rows carry session_name and history rows carry search_text; rows with neither are
    // skipped.
    return (0 until list.childCount).map { list.getChildAt(it) }
        .mapNotNull { (it.findViewById<TextView>(R.id.session_name) ?: it.findViewById<TextView?>(R.id.search_text))?.text?.toString() }
  }
}
