// Stands in for androidx.work:work-runtime, an AAR from Google's Maven that no registry here serves.
package androidx.work

import android.content.Context

/** What a worker is given: how many times this run has been tried before (retries). */
class WorkerParameters internal constructor(val runAttemptCount: Int)

abstract class ListenableWorker(appContext: Context, workerParams: WorkerParameters) {
    val applicationContext: Context = appContext

    /** The outcome of one run. */
    sealed class Result {
        internal object Success : Result()
        internal object Retry : Result()
        internal object Failure : Result()

        companion object {
            /**
             * Results carry no output data in this stub, unlike WorkManager's, whose success() and
             * failure() also take a Data argument.
             */
            @JvmStatic fun success(): Result = Success
            @JvmStatic fun retry(): Result = Retry
            @JvmStatic fun failure(): Result = Failure
        }
    }
}

/** A worker whose [doWork] suspends; WorkManager runs it off the main thread. */
abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result
}
