package com.google.cloud.next.util

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.NotYetRequestedError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.common.base.Optional
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

// Rx related extensions.

fun <T> Observable<T>.toFlowableLatest(): Flowable<T> = this.toFlowable(BackpressureStrategy.LATEST)

/** Subscribes on the io scheduler and observes on the computation scheduler. */
fun <T> Flowable<T>.applyIOSchedulers(): Flowable<T> =
        subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
/** Subscribes on the io scheduler and observes on the main thread. */
fun <T> Flowable<T>.applyCommonSchedulers(): Flowable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Same threading as the Flowable version: io for subscription, computation for delivery.
 */
fun <T> Single<T>.applyIOSchedulers(): Single<T> =
        subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())

fun <T> Single<T>.applyCommonSchedulers(): Single<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Maybe<T>.applyIOSchedulers(): Maybe<T> =
        subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())

fun <T> Maybe<T>.applyCommonSchedulers(): Maybe<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * The filter guarantees the cast succeeds; the type argument is not checked at runtime.
 */
fun <T> Flowable<Result<T>>.successOnly(): Flowable<Success<T>> =
        filter{it is Success}.map {it as Success<T>}

fun <T> Flowable<Result<T>>.getSuccessValue(): Flowable<Optional<T>> =
        this.successOnly().map {Optional.fromNullable(it.value)}

/**
 * Successes holding null are skipped rather than emitted, so the stream carries only non-null
 * values.
 */
fun <T> Flowable<Success<T>>.nonNullValueOnly(): Flowable<T> =
        this.filter { it.value != null }.map { it.value!!}

fun <T> Flowable<Optional<T>>.presentOnly() : Flowable<T> =
        this.filter { it.isPresent }.map { it.get() }

fun <T> Flowable<Result<T>>.getSuccessfulNonNullValue(): Flowable<T> =
        this.successOnly().nonNullValueOnly()

/**
 * Filtering turns the Single into a Maybe, which completes empty when the result is not a Success.
 */
fun <T> Single<Result<T>>.successOnly(): Maybe<Success<T>> =
        filter{it is Success}.map {it as Success<T>}

fun <T> Maybe<Success<T>>.nonNullValueOnly(): Maybe<T> =
        this.filter { it.value != null }.map { it.value!!}

fun <T> Single<Result<T>>.getSuccessfulNonNullValue(): Maybe<T> = this.successOnly().nonNullValueOnly()

/**
 * Only failures caused by NotYetRequestedError are dropped; every other failure and every success
 * passes through.
 */
fun <T> Flowable<Result<T>>.filterNotYetRequested(): Flowable<Result<T>> =
        this.filter { !(it is Failure && it.nextError is NotYetRequestedError) }

fun <T, R> Flowable<out Iterable<T>>.mapIterable(mapFunction: (T) -> R): Flowable<List<R>> {
    // Each emitted list keeps the order and size of its source iterable; an empty iterable yields
    // an empty list.
    return this.map { it.map { mapFunction(it) } }
}

/** The current value of the subject, or null when it has none or the optional is absent. */
fun <T> BehaviorSubject<Optional<T>>.optionalValue(): T? = value?.orNull()

/** The current value of the subject, or [defaultValue] when it has none or the optional is absent. */
fun <T> BehaviorSubject<Optional<T>>.valueOr(defaultValue: T): T = value?.orNull() ?: defaultValue
