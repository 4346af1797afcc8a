/*
 * Base of the app's activities: it injects fields, inflates the subclass layout, gets the sign-in
 * view model and then lets the subclass set up its views. While resumed it listens to the view
 * model's alert and intent streams, showing each alert as a toast, snackbar or confirm dialog and
 * starting each intent with or without a result. Activity results are forwarded to the view model,
 * and back presses are offered to BaseFragments before the back stack is popped or the activity
 * finishes.
 */
package com.google.cloud.next.appbar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.google.cloud.next.R
import com.google.cloud.next.ui.dialog.ConfirmDialogFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getContextMessage
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import javax.inject.Inject

/**
 * Base activity. It injects dependencies, shows alerts from the sign-in view model, and starts
 * intents the view model emits.
 */
abstract class BaseActivity : AppCompatActivity(), HasAndroidInjector {
  /**
   * Returned by androidInjector(), so fragments injected inside this activity look up their
   * injector factories here.
   */
  @Inject
  lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

  /**
   * The AppViewModelFactory provided by AppUiModule, built over its ViewModel map.
   */
  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory
  abstract val layoutId: Int
  private var snackbar: Snackbar? = null
  /**
   * Set only by initViewModel; an override of it that does not set this makes subscribeToEvents
   * and onActivityResult throw.
   */
  private lateinit var activityViewModel: SignInView
  /**
   * An empty or failed message falls back to global_error. Only toast, snackbar and dialog sources
   * are displayed; any other ContentSource shows nothing.
   */
  fun showAlert2(displayAlert: ContentSource) {
    var message: String
    // A RuntimeException while resolving the message is printed and replaced by the generic error
    // text.
    try {
      message = this.getContextMessage(displayAlert.messageResource)
    } catch (e: RuntimeException) {
      e.printStackTrace()
      message = ""
    }
    if (message.isEmpty()) {
      message = getString(R.string.global_error)
    }
    if (displayAlert is DisplayToast) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    } else if (displayAlert is DisplaySnackbar) {
      showSnackbarWithAction(message, displayAlert.actionStringResId, displayAlert.actionListener, displayAlert.duration)
    } else if (displayAlert is DisplayDialog) {
      showDialog(displayAlert)
    }
  }

  open fun initViews() {}
  open val rootView: View
    get() = window.decorView
  /**
   * clear() disposes the current subscriptions but, unlike dispose(), leaves the container
   * accepting new ones on the next onResume.
   */
  val disposables = CompositeDisposable()
  /*****************
   * Activity lifecycle
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection happens before super.onCreate so the injected fields are set before any fragment
    // restored during super.onCreate asks for injection.
    AndroidInjection.inject(this)
    super.onCreate(savedInstanceState)
    setContentView(layoutId)
    // The view model is created before initViews, so subclass view setup can use it.
    initViewModel()
    initViews()
  }

  override fun onPause() {
    super.onPause()
    // Subscriptions exist only between onResume and onPause. Clearing them here keeps the next
    // onResume from adding duplicates.
    disposables.clear()
  }

  override fun onResume() {
    super.onResume()
    subscribeToEvents()
  }

  /**
   * An override that does not call super loses alert display and intent launching.
   */
  open fun subscribeToEvents() {
    val alertSubscription = activityViewModel.getAlertStream()
        .applyCommonSchedulers()
        .subscribe { alert: ContentSource -> showAlert2(alert) }
    val intentSubscription = activityViewModel.getSignInIntentStream()
        .applyCommonSchedulers()
        .subscribe(::handleIntent)
    disposables.addAll(alertSubscription, intentSubscription)
  }

  open fun initViewModel() {
    // ViewModelProviders keeps one instance per activity across configuration changes, so a
    // recreated activity gets the same SignInViewModelImpl.
    activityViewModel = ViewModelProviders.of(this, viewModelFactory).get(SignInViewModelImpl::class.java)
  }

  /*****************
   * Utilities
   */
  private fun showSnackbarWithAction(msg: String,
                                     @StringRes actionStringResId: Int,
                                     listener: View.OnClickListener,
                                     duration: Int) {
    // The snackbar attaches to rootView, so a subclass can redirect it by overriding that
    // property.
    val newSnackbar = Snackbar.make(rootView, msg, duration)
    newSnackbar.setAction(actionStringResId, listener)
    snackbar = newSnackbar
    snackbar?.show()
  }

  fun handleIntent(intent: Intent) {
    // Example: an extra of 42 starts the intent for result 42; a missing extra reads as the
    // default 0 and starts it plainly.
    val requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0)
    // A positive request code routes the result through onActivityResult to the view model; a
    // missing or zero code starts the activity without expecting a result.
    if (requestCode > 0) {
      startActivityForResult(intent, requestCode)
    } else {
      startActivity(intent)
    }
  }

  /*****************
   * Activity callback methods
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result, whichever request produced it, goes to the view model.
    activityViewModel.onActivityResult(requestCode, resultCode, data)
  }

  override fun onBackPressed() {
    var shouldConsume = false
    // The first BaseFragment that intercepts back stops the search, and nothing else happens.
    for (fragment in supportFragmentManager.fragments) {
      if (fragment is BaseFragment) {
        // Only BaseFragments are asked, in the fragment manager's order; other fragments are
        // skipped.
        shouldConsume = fragment.shouldInterceptBack()
        if (shouldConsume) {
          break
        }
      }
    }
    if (!shouldConsume) {
      // if the fragment didn't override back, assume we can go back.
      if (supportFragmentManager.backStackEntryCount > 1) {
        super.onBackPressed()
      } else {
        finish()
      }
    }
  }

  /*****************
   * Dependency Injection
   */
  override fun androidInjector(): AndroidInjector<Any> = dispatchingAndroidInjector


  private fun showDialog(displayDialog: DisplayDialog) {
    Timber.d("presentDialog: " + displayDialog.titleResource.msgResId)
    val confirmDialog = ConfirmDialogFragment.newInstance(displayDialog.titleResource,
        displayDialog.messageResource,
        displayDialog.confirmTextId, displayDialog.cancelTextId, displayDialog.showCancel)
    confirmDialog.show(supportFragmentManager, "")
    // This subscription sits in disposables, so it is disposed on the next onPause, and a result
    // after that is not passed to dialogAction.
    disposables.add(confirmDialog.confirmResult
        .subscribe { displayDialog.dialogAction(it) })
  }

  companion object {
    /**
     * Read by handleIntent; an intent from the view model carries it when a result is wanted.
     */
    const val EXTRA_REQUEST_CODE = "requestCodeExtra"
  }
}
