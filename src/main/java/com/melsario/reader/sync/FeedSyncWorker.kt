package com.melsario.reader.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melsario.reader.core.data.MelsarioRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Periodic background sync: refreshes the cached home feed, then prunes cache older than seven
 * days. A failed refresh leaves the cache as it was, unpruned, and asks WorkManager to retry.
 */
@HiltWorker
class FeedSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val repository: MelsarioRepository,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        if (repository.refreshHomeFeed().isFailure) return Result.retry()
        repository.pruneExpiredCache()
        return Result.success()
    }

    companion object {
        const val UNIQUE_WORK_NAME = "melsario_feed_sync"

        /** KEEP leaves an already scheduled sync untouched on every later app start. */
        fun schedulePeriodicSync(context: Context) {
            val request = PeriodicWorkRequestBuilder<FeedSyncWorker>(6, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
