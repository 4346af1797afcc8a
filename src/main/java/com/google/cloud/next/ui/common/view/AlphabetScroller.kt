package com.google.cloud.next.ui.common.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.forEachIndexed
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.AlphabetScrollerAdapter
import com.google.cloud.next.util.containsY
import com.google.cloud.next.util.getRect
import com.google.cloud.next.util.requestAccessibilityFocus
import timber.log.Timber

/**
 * Side index of letters bound to a target RecyclerView. Touching or clicking a letter scrolls the
 * target, and scrolling the target highlights the matching letter.
 */
class AlphabetScroller : FrameLayout {
    //These hold the bounds of each alphabet item, so we can determine which item is currently
    //under the user's finger.
    private var itemRects: Map<Int, Rect> = emptyMap()

    //This is the cached height of our view, we need it to calculate scroll positions and the like
    private var viewHeight = 0

    //Our recycler adapter - responsible for displaying and binding individual letters
    private val alphabetAdapter = AlphabetScrollerAdapter(AdapterCallback())

    //This is the target recyclerview that the alphabet scrollbar controls.
    private var recyclerView: RecyclerView? = null

    //Our local cache storing Alphabet Scroller list items (each represents a single Alphabet
    //character in the scroller, meaning it also needs to contain a corresponding offset position
    //of some data item).
    private var alphabetItems: List<AlphabetScrollerListItem> = listOf()

    //Whether the view has been initialised or not
    private var initialized = false

    //The scrollable alphabets RecyclerView
    private lateinit var alphabetsRecyclerView: RecyclerView

    //Currently Selected Letter, will be used for updating the state of the alphabet scroller recycler
    private var selectedLetter: String = ""

    /**
     * Every constructor calls setupView. Its initialized flag keeps the layout from being inflated
     * twice.
     */
    constructor(context: Context) : super(context) {
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupView()
    }

    /**
     * Attach the alphabet scrollbar to an existing RecyclerView.
     */
    fun attachRecyclerView(sourceRecyclerView: RecyclerView?) {
        // Passing null behaves like detachRecyclerView.
        setRecyclerViewList(sourceRecyclerView)
    }

    /**
     * Detach the alphabet scrollbar if you no longer need its functionality.
     */
    fun detachRecyclerView() {
        setRecyclerViewList(null)
    }

    /**
     * Sets the letters shown by the alphabet scrollbar.
     */
    fun setAlphabetItems(alphabets: List<AlphabetScrollerListItem>) {
        setAlphabetScrollbar(alphabets)
    }

    //Handles clicks on alphabet items: highlights the letter and scrolls the target list
    private inner class AdapterCallback : AlphabetScrollerAdapter.OnLetterClickListener {
        override fun onLetterClick(targetPosition: Int, letterPosition: Int) {
            // Highlighting comes first, so the letter still updates when there is no target
            // adapter and the scroll below is skipped.
            selectLetterAt(letterPosition)
            scrollRecyclerToPosition(targetPosition)
            this@AlphabetScroller.requestAccessibilityFocus()
            // This hides the letter list and its children from accessibility services. The
            // scroller's own click listener sets it back to NO, which exposes the children again.
            alphabetsRecyclerView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
    }

    //This handles touch events on the alphabet list
    private inner class TouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    // Rects are measured on the first event of a gesture and reused until
                    // ACTION_UP clears them.
                    if (itemRects.isEmpty()) {
                        itemRects = measureItemRects()
                    }

                    val alphPosition = IntArray(2)
                    alphabetsRecyclerView.getLocationOnScreen(alphPosition)

                    // Converts the screen Y into the letter list's coordinates. For example, rawY
                    // 640 with the list's top at 600 gives yPos 40.
                    val yPos = event.rawY.toInt() - alphPosition[1]
                    val foundMapping = itemRects.entries.firstOrNull { it.value.containsY(yPos) }

                    //Falls back to the last measured item when no item is under the finger
                    var position = if (yPos > 0) foundMapping?.key ?: itemRects.entries.lastOrNull()?.key ?: 0 else 0
                    // itemRects keys are child indices, so they are shifted by this value to
                    // become alphabet indices. For example, child 3 plus 5 gives index 8.
                    val firstVisibleItem: Int = (alphabetsRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    //Get Adjacent index of the actual data
                    position += firstVisibleItem

                    Timber.d("position updating to $position, based on rawY: ${event.rawY}, yPos: $yPos")

                    // Both calls ignore indices outside alphabetItems, such as a touch below the
                    // last letter.
                    selectLetterAt(position)
                    scrollToAlphabetIndex(position)

                    // Forces a fresh measurement on the next gesture, since the letter list may
                    // have scrolled in between.
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        itemRects = emptyMap()
                    }

                    // Forwarded so the list keeps its own handling, such as scrolling. Returning
                    // true below consumes every event regardless.
                    v.onTouchEvent(event)

                }
            }
            return true
        }
    }

    //Maps a vertical offset within this view to an item position of the target list
    private fun positionForFraction(fraction: Float): Int {
        val numColumns = recyclerView?.adapter?.itemCount ?: 0
        // For example, fraction 300 with viewHeight 600 and 40 items gives 20. The result is
        // clamped to between 0 and the item count.
        return Math.min(Math.max(0, (fraction / viewHeight * numColumns).toInt()), numColumns)
    }

    //Scrolls the target list to the data position of the given alphabet item
    private fun scrollToAlphabetIndex(alphabetIndex: Int) {
        if (alphabetIndex in 0 until alphabetItems.size) {
            val position = alphabetItems[alphabetIndex].position
            scrollRecyclerToPosition(position)
        }
    }

    private fun scrollRecyclerToPosition(position: Int) {
        // Nothing happens without an adapter or a LinearLayoutManager, or when position is
        // negative or greater than itemCount.
        if (recyclerView?.adapter == null) return
        val itemCount = recyclerView?.adapter?.itemCount ?: 0

        if (position < 0 || position > itemCount)
            return

        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    //Visually highlights the letter at the given alphabet index
    private fun selectLetterAt(alphabetIndex: Int) {
        if (alphabetIndex in 0 until alphabetItems.size) {
            val alphabetItem = alphabetItems[alphabetIndex]
            // Resubmitting only on a letter change avoids rebuilding the adapter list on every
            // ACTION_MOVE within the same letter.
            if (alphabetItem.letter != selectedLetter) {
                selectedLetter = alphabetItem.letter
                // Every item whose letter equals the selection becomes active and all others
                // become inactive. An empty selection activates none.
                val selectedAlphabetItems = alphabetItems.map { it.copy(isActive = if (selectedLetter.isNotEmpty() && it.letter == selectedLetter) true else false) }
                alphabetAdapter.setItems(selectedAlphabetItems)
            }
        }
    }

    //Measures our recyclerview items into a map of index -> Rects
    private fun measureItemRects(): Map<Int, Rect> {
        // Only attached children are measured, keyed by child index rather than adapter position.
        val rects = mutableMapOf<Int, Rect>()
        alphabetsRecyclerView.forEachIndexed { index, view ->
            val rect = view.getRect()
            rects[index] = rect
        }
        return rects
    }

    //Takes the supplied adapter and uses its ability to provide the current Letter for a single position.
    private fun setRecyclerViewListPosition(fraction: Float) {
        val newPosition = positionForFraction(fraction)
        val provider = recyclerView?.adapter as? AlphabetLetterProvider
        // The result is "" when the target adapter is not an AlphabetLetterProvider, and
        // setSelectedAlphabetLetter then ignores it.
        val newLetter = provider?.getLetterAt(newPosition) ?: ""

        setSelectedAlphabetLetter(newLetter)
    }

    private fun setSelectedAlphabetLetter(letter: String) {
        // Blank letters are ignored, so they never clear the current highlight.
        if (letter.trim { it <= ' ' }.isEmpty()) return

        alphabetItems.forEachIndexed { index, alphabetItem ->
            //Select the first alphabet character that matches the selected data item.
            if (alphabetItem.letter.trim { it <= ' ' }.isNotEmpty() && alphabetItem.letter == letter) {
                selectLetterAt(index)
                alphabetsRecyclerView.scrollToPosition(index)
                return
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Cached as the scale between the target's scroll fraction and this view's height.
        viewHeight = h
    }

    private fun setAlphabetScrollbar(alphabeticItems: List<AlphabetScrollerListItem>) {
        alphabetItems = alphabeticItems

        // Reapplies the current selection, so the highlight survives replacing the letters.
        val selectedAlphabetItems = alphabetItems.map { it.copy(isActive = if (selectedLetter.isNotEmpty() && it.letter == selectedLetter) true else false) }
        alphabetAdapter.setItems(selectedAlphabetItems)
    }

    private fun setRecyclerViewList(recyclerView: RecyclerView?) {
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        this.recyclerView?.addOnScrollListener(scrollListener)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // onScrolled also fires while idle, for example after a layout pass or a jump to a
            // position. Skipping those calls stops a jump started from a letter from reselecting
            // by offset.
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) return

            val scrollOffset = recyclerView.computeVerticalScrollOffset().toFloat()
            val scrollRange = recyclerView.computeVerticalScrollRange().toFloat()
            // For example, offset 500 with range 1600 and viewHeight 600 gives 0.5, which maps to
            // 300 px on this view.
            val scrollFraction = scrollOffset / (scrollRange - viewHeight)

            setRecyclerViewListPosition(viewHeight * scrollFraction)
        }
    }

    //Simple data class to provide the information needed to display and interact with the Alphabet
    // scroller UI component
    data class AlphabetScrollerListItem(
            val position: Int,
            val letter: String,
            val isActive: Boolean
    )

    /**
     * Implemented by the target list's adapter to provide the letter for a given position.
     */
    interface AlphabetLetterProvider {
        /**
         * The returned letter is compared exactly with AlphabetScrollerListItem.letter.
         */
        fun getLetterAt(position: Int): String
    }

    /**
     * Inflates the alphabet list and sets up its listeners, once.
     */
    private fun setupView() {
        if (initialized) return
        initialized = true

        clipChildren = false
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated layout is added directly into this FrameLayout.
        inflater.inflate(R.layout.recyclerview_alphabet_scroller, this, true)
        alphabetsRecyclerView = findViewById(ViewIds.rv_alphabet)

        alphabetsRecyclerView.setOnTouchListener(TouchListener())

        // The list itself is dropped from accessibility while its children stay reachable. Focus
        // then moves to the first attached letter, if there is one.
        setOnClickListener {
            val alphabetRecyclerView = alphabetsRecyclerView
            alphabetRecyclerView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            val firstChildView = alphabetRecyclerView.run {
                if (childCount - 1 >= 0) getChildAt(0) else null
            }
            if (firstChildView != null) {
                firstChildView.requestAccessibilityFocus()
            }
        }
        alphabetsRecyclerView.layoutManager = LinearLayoutManager(context)
        alphabetsRecyclerView.adapter = alphabetAdapter
    }
}
