// Stands in for androidx.work:work-runtime, an AAR from Google's Maven that no registry here serves.
package androidx.work

/** What [WorkManager.enqueueUniquePeriodicWork] does when the unique name is already enqueued. */
enum class ExistingPeriodicWorkPolicy {
    /** Replace the enqueued request with the new one. */
    REPLACE,
    /** Keep the enqueued request and drop the new one. */
    KEEP,
}
