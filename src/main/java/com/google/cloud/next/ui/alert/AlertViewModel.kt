package com.google.cloud.next.ui.alert

import com.google.cloud.next.appbar.ContentSource
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * View model to back alert messages.
 */
class AlertViewModel @Inject constructor() : AlertAware {

    /**
     * Subject to publish visibility changes to (if any)
     */
    val visibilitySubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Subject to publish alerts to (if any)
     */
    val alertSubject: Subject<ContentSource> = PublishSubject.create()

    /**
     * Hide an [AlertHost].
     */
    fun hide() = visibilitySubject.onNext(false)

    /**
     * Show an [AlertHost].
     */
    fun show() = visibilitySubject.onNext(true)

    /**
     * Post an alert to an [AlertHost].
     */
    fun postAlert(displayAlert: ContentSource) = alertSubject.onNext(displayAlert)
}
