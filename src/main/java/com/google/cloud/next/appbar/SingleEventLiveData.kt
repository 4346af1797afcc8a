/*
 * LiveData that hands each value it is set to to its observer once, so a re-attached observer does
 * not get it again.
 */
package com.google.cloud.next.appbar

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

class SingleEventLiveData<DataType> : MutableLiveData<DataType?>() {

  /**
   * True from a set until an observer consumes it.
   */
  private val pending = AtomicBoolean(false)

  override fun setValue(t: DataType?) {
    pending.set(true)
    super.setValue(t)
  }

  fun sendNull() {
    setValue(null)
  }

  override fun observe(owner: LifecycleOwner, observer: Observer<in DataType?>) {
    // One flag is shared, so with several observers only the first wrapper to run gets the value.
    if (hasObservers()) {
      Timber.e("Multiple observers registered but only one will be notified of changes")
    }

    // Forward each value to the observer only once.
    super.observe(owner, Observer {
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(it)
      }
    })
  }
}
