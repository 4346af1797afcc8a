package com.google.cloud.next.appbar

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.android.support.AndroidSupportInjection
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

/** A base [Fragment] that injects itself, inflates [layoutId] and talks to its hosting activity. */
abstract class BaseFragment : Fragment() {

    /**
     * Set by AndroidSupportInjection in onCreate; subclasses must call super.onCreate before
     * reading it.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory


    /**
     * Cleared, not disposed, on every pause, so it still accepts new subscriptions after resume.
     */
    val disposables = CompositeDisposable()

    companion object

    /**
     * Loads the next animation of the given fragment with a reflection field retrieval;
     * otherwise, it returns the given default duration.
     */
    private fun nextAnimationDuration(fragment: Fragment, defaultDuration: Long): Long {
        return try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            val nextAnimField = Fragment::class.java.getDeclaredField("mNextAnim")
            nextAnimField.isAccessible = true
            // A value of 0 means no animation was set; loadAnimation then throws
            // Resources.NotFoundException and the default is returned.
            val nextAnimResource = nextAnimField.getInt(fragment)
            val nextAnim = AnimationUtils.loadAnimation(fragment.activity, nextAnimResource)

            // ...and if it can be loaded, return that animation's duration
            nextAnim?.duration ?: defaultDuration

        } catch (ex: NoSuchFieldException) {
            Timber.w(ex, "Unable to load next animation from parent.")
            defaultDuration
        } catch (ex: IllegalAccessException) {
            Timber.w(ex, "Unable to load next animation from parent.")
            defaultDuration
        } catch (ex: Resources.NotFoundException) {
            Timber.w(ex, "Unable to load next animation from parent.")
            defaultDuration
        }
    }

    /**
     * Null while detached, or when hosted by any other activity.
     */
    protected val navigator get() = (activity as? SearchBaseActivity)?.navigatorOrNull

    abstract val layoutId: Int

    abstract fun refreshData()

    open fun onViewReady() {}

    protected open fun showAction(@DrawableRes icon: Int,
                                  @StringRes label: Int,
                                  onClickListener: () -> Unit) {
        (activity as? SearchBaseActivity)?.setFloatingButtonAction(icon, label, onClickListener)
    }

    /**
     * Unlike the other helpers, this cast is not nullable: it throws if the host is not a
     * BaseActivity.
     */
    protected fun showAlert(displayAlert: ContentSource) {
        (activity as BaseActivity).showAlert2(displayAlert)
    }

    open fun shouldInterceptBack() = false

    protected open fun resetFloatingButton() {
        (activity as? SearchBaseActivity)?.resetFloatingButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidSupportInjection.inject(this)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parentFragment = parentFragment
        return when {
            // Example: a parent removed with a 300 ms exit animation keeps this child fully opaque
            // for 300 ms; with none found, 250 ms.
            !enter && parentFragment != null && parentFragment.isRemoving -> {
                // Keeps this child fragment visible for as long as the removed parent animates out.
                AlphaAnimation(1f, 1f).apply { duration = nextAnimationDuration(parentFragment, 250) }
            }
            else -> super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    /**
     * attachToRoot is false because the FragmentManager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutId, container, false)

    override fun onPause() {
        super.onPause()
        // Every pause drops the subscriptions held here, so each resume starts without the earlier
        // ones.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, which comes after onViewCreated.
        refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }
}
