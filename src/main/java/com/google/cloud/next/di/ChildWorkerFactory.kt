/*
 * Factory for one worker class, which AppWorkerFactory looks up and calls to build each worker.
 */
package com.google.cloud.next.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

interface ChildWorkerFactory {

  fun createWorker(applicationContext: Context, workerParameters: WorkerParameters): ListenableWorker
}
