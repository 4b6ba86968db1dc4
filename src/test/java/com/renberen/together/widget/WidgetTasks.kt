package com.renberen.together.widget

import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.reactnativeandroidwidget.RNWidgetBackgroundTaskWorker

/**
 * Stands in for the JS renderer, which is React Native's engine and does not run here: the queue
 * runs each widget task at once, and the returned list records the task's input.
 */
fun recordWidgetTasks(context: Context): List<Data> {
    val tasks = mutableListOf<Data>()
    val factory = object : WorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker {
            // Any other worker class fails here, so unexpected work shows up as an error instead
            // of being recorded.
            check(workerClassName == RNWidgetBackgroundTaskWorker::class.java.name)
            // The input is recorded when the worker is created. With the synchronous executor this
            // happens before the enqueuing call returns.
            tasks += workerParameters.inputData
            return object : Worker(appContext, workerParameters) {
                /**
                 * Succeeds without rendering anything, so each task runs once and leaves the
                 * queue.
                 */
                override fun doWork() = Result.success()
            }
        }
    }
    WorkManagerTestInitHelper.initializeTestWorkManager(
        context,
        Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build()
    )
    // The list is live: read it only after the widgets have been updated.
    return tasks
}
