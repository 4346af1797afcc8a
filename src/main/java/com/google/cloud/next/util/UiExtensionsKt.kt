/*
 * Extension functions for the UI layer: they show and hide views and the keyboard, convert dp to
 * pixels, drive bottom sheets and the navigation menu, load images through Picasso, set HTML and
 * clickable text, choose fragment transition animations and control RecyclerView scrolling. Most
 * act only on their receiver and keep no state. The one shared state is pendingTargets, which
 * loadBitmap fills when a load starts and its outcome callbacks empty.
 */
package com.google.cloud.next.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSmoothScroller

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.squareup.picasso.Target
import com.squareup.picasso.Transformation
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

// Generic UI
fun View.hide() {
    // INVISIBLE keeps the view's space in the layout, unlike disappear, which uses GONE.
    visibility = View.INVISIBLE
}

/**
 * Uses this view's own window token, and clears focus afterwards so the view no longer holds the
 * input target.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    clearFocus()
}

/**
 * Moves screen-reader focus to this view; the result of the action is ignored.
 */
fun View.requestAccessibilityFocus() {
    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * False hides with INVISIBLE and keeps layout space; setPresent is the variant that removes the
 * view with GONE.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.disappear() {
    visibility = View.GONE
}

/**
 * Multiplies by display density with no rounding, e.g. 10dp at density 2.625 gives 26.25.
 */
fun Context.dpToPixels(dp: Float): Float {
    return dp * resources.displayMetrics.density
}

fun Context.dpToPixelsInt(dp: Float): Int {
    // Adding 0.5 before truncating rounds positive values to nearest: 10dp at 2.625 gives 26.25 +
    // 0.5 = 26.75, truncated to 26.
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * Returns the hit rectangle, which is in the parent's coordinates, in a new Rect on each call.
 */
fun View.getRect(): Rect {
    val r = Rect()
    getHitRect(r)
    return r
}

/**
 * Focus is requested first so the input method has a view to attach to.
 */
fun Activity.showKeyboard(viewToFocus: View) {
    viewToFocus.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * A device counts as a tablet when its smallest width is at least 720dp, whatever the current
 * orientation.
 */
fun Context.isTablet() = resources.configuration.smallestScreenWidthDp >= 720

fun Activity.hideKeyboardFromActivity() {
        // Without a focused view there is no window token to pass, so nothing happens.
        val view: View? = currentFocus

        // Only when a view has focus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            view.clearFocus()
        }
    }

// 4 = collapsed, 5 = hidden, 3 = expanded
fun BottomSheetBehavior<out View>.showBottomSheet(notHideable: Boolean = false) {
    // notHideable defaults to false, so setHideable receives true unless the caller opts out.
    setState(4)
    // Hideable is set after collapsing, so passing notHideable = true leaves the sheet unable to
    // be swiped away.
    setHideable(!notHideable)
}

fun BottomSheetBehavior<out View>.hideBottomSheet() {
    // Hideable must be set first, since the behavior accepts the hidden state only on a hideable
    // sheet.
    setHideable(true)
    setState(5)
}

fun BottomSheetBehavior<out View>.expandBottomSheet() {
    setState(3)
}

fun BottomNavigationView.setMenuItemVisible(menuItemId: Int, visible: Boolean) {
    // The id must belong to an item in this view's menu.
    menu.findItem(menuItemId).isVisible = visible
}

fun AppCompatActivity.launchUrl(url:String){
    // Open in device browser.
    try {
        // If no installed app can handle the intent, startActivity throws and the catch only logs
        // it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Rect.containsY(y: Int): Boolean {
    // Bottom is exclusive: for top 10 and bottom 20, y from 10 through 19 matches and 20 does not;
    // an empty or inverted rect matches nothing.
    return top < bottom && y in top..(bottom - 1)
}

fun ImageView.loadImage(
    url: String,
    noFade: Boolean = false,
    hasPlaceholder: Boolean = false,
    placeholderResId: Int = 17,
    fit: Boolean = false,
    transformations: List<Transformation> = emptyList(),
    errorResId: Int? = null,
    onSuccess: (() -> Unit)? = null,
    onError: ((Exception) -> Unit)? = null
) {
    // An invalid URL returns silently without calling onSuccess or onError.
    if (!URLUtil.isValidUrl(url)) return
    try {
        // Each option is applied to the same request builder before into starts the load.
        val requestCreator = Picasso.get().load(url)
        if (noFade) {
            requestCreator.noFade()
        }
        if (hasPlaceholder) {
            requestCreator.placeholder(placeholderResId)
        }
        if (fit) {
            requestCreator.fit()
        }
        errorResId?.let {
            requestCreator.error(errorResId)
        }
        transformations.forEach {
            requestCreator.transform(it)
        }
        // The callbacks fire only after a load completes; an exception thrown while building the
        // request is only logged and never reaches onError.
        requestCreator.into(this, object : Callback {
            override fun onSuccess() {
                onSuccess?.invoke()
            }

            override fun onError(e: Exception) {
                onError?.invoke(e)
            }
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// Holds each bitmap target until its load finishes, since the loader keeps targets only weakly.
private val pendingTargets = mutableSetOf<Target>()

fun Picasso.loadBitmap(
    url: String?,
    transformations: List<Transformation> = emptyList(),
    errorResId: Int? = null,
    onBitmapLoaded: (Bitmap, Picasso.LoadedFrom?) -> Unit,
    onPrepareLoad: ((Drawable?) -> Unit)? = null,
    onBitmapFailed: ((Exception, Drawable?) -> Unit)? = null
) {
    try {
        val requestCreator = Picasso.get().load(url)
        errorResId?.let { requestCreator.error(it) }
        transformations.forEach {
            requestCreator.transform(it)
        }
        requestCreator
            .into(object : Target {
              override fun onPrepareLoad(drawable: Drawable?) {
                // Adding the target here keeps a strong reference until one of the two outcome
                // callbacks removes it.
                if (url != null) pendingTargets.add(this)
                onPrepareLoad?.invoke(drawable)
              }

              override fun onBitmapFailed(exception: Exception, drawable: Drawable?) {
                pendingTargets.remove(this)
                onBitmapFailed?.invoke(exception, drawable)
              }

              override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                pendingTargets.remove(this)
                onBitmapLoaded(bitmap, from)
              }
            })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun TextView.setHtml(htmlString: String, clickableLinks: Boolean = true){
    // The token is replaced with a fixed domain before parsing, so links built with it become
    // absolute.
    val cleanedHtmlString = htmlString.replace("{{web_domain}}", "https://web.example")
    val spanned = HtmlCompat.fromHtml(cleanedHtmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)
    text = spanned
    if (clickableLinks) {
        // With false, any existing movement method is left as it is.
        movementMethod = LinkMovementMethod.getInstance()
    }
}

fun TextView.setTextWithClickableSpan(
    fullText: String,
    clickableText: String,
    onClickListener: () -> Unit
) {
    val spannableString = SpannableString(fullText)
    // Only the first occurrence gets the span; later repeats stay plain.
    val start = spannableString.indexOf(clickableText)
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClickListener()
        }
    }, start, start + clickableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    text = spannableString
    // LinkMovementMethod routes taps to the ClickableSpan; without it onClick is not called.
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.setStringifiedHtml(htmlStr: String) {
    text = htmlStr.getStringifiedHtml()
}

fun View.setPresent(present: Boolean) {
    visibility = if (present) View.VISIBLE else View.GONE
}

fun FragmentTransaction.setTransitionType(transitionType: Navigator.TransitionType): FragmentTransaction {
    // The four-argument form sets the enter, exit, pop-enter and pop-exit animations, so PUSH
    // plays in reverse direction on back.
    when (transitionType) {
        Navigator.TransitionType.NONE -> setCustomAnimations(R.anim.blank, R.anim.blank)
        Navigator.TransitionType.PUSH -> setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right)
        Navigator.TransitionType.MODAL -> setCustomAnimations(
                R.anim.enter_from_bottom, R.anim.stay,
                R.anim.stay, R.anim.exit_to_bottom)
        Navigator.TransitionType.FALL_AWAY -> setCustomAnimations(
                R.anim.enter_from_right, R.anim.fall_away,
                R.anim.rise_up, R.anim.exit_to_right)
        // 4097: fragment open transition
        Navigator.TransitionType.OPEN -> setTransition(4097)
        Navigator.TransitionType.PUSH_STAY -> setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.stay)
    }
    // Returns the same transaction so that calls can be chained.
    return this
}

fun Context.getContextMessage(messageResource: MessageResource): String {
    // The args array is spread as the resource's format arguments.
    return this.getString(messageResource.msgResId, *messageResource.args)
}

fun Fragment.getFragmentMessage(messageResource: MessageResource): String {
    return getString(messageResource.msgResId, *messageResource.args)
}

fun RecyclerView.disableChangeAnimations() {
    // Only a SimpleItemAnimator can turn off change animations
    (itemAnimator as? androidx.recyclerview.widget.SimpleItemAnimator)?.setSupportsChangeAnimations(false)
}

fun RecyclerView.smoothSnapScrollToPosition(position: Int, offset: Int = 0, snapPreference: Int = -1) {
    (this.layoutManager)?.let {
        // Does nothing when there is no layout manager or the position is not below getItemCount().
        if (it.getItemCount() > 0 && position < (it.getItemCount())) {
            val smoothScroller = object : LinearSmoothScroller(this.context) {
                // Both snap preferences return the same value; the default -1 is
                // LinearSmoothScroller.SNAP_TO_START.
                override fun getHorizontalSnapPreference(): Int {
                    return snapPreference
                }

                override fun calculateDyToMakeVisible(view: View?, snapPreference: Int): Int {
                    // The offset is added to the computed vertical distance, so with offset 20 the
                    // item stops 20 pixels from where it would otherwise snap; horizontal distance
                    // is not adjusted.
                    return (super.calculateDyToMakeVisible(view, snapPreference) + offset)
                }

                override fun getVerticalSnapPreference(): Int {
                    return snapPreference
                }
            }
            // The target must be set before startSmoothScroll hands the scroller to the layout
            // manager.
            smoothScroller.setTargetPosition(position)
            it.startSmoothScroll(smoothScroller)
        }
    }
}

fun View.consumeAllTouchEvents() {
    // Shares the single NoOpTouchListener, whose true result stops touch events at this view.
    setOnTouchListener(NoOpTouchListener)
}

fun Context.isLandscape(): Boolean {
    // Reads the current configuration, so the result changes after rotation.
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
