package com.google.cloud.next.appbar

import android.content.Intent
import io.reactivex.Flowable

/** Provides streams for signing the user in and for showing [ContentSource]s. */
interface SignInView : AlertAwareViewModel {
    /** Emits the sign-in [Intent] to start when the user should sign in. */
    fun getSignInIntentStream(): Flowable<Intent>
    /**
     * Emits the DisplayAlerts built from error events.
     */
    fun getAlertStream(): Flowable<ContentSource>
    /**
     * Implementations get the host activity's results here to record how signing in ended.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
