package com.melsario.reader

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.melsario.reader.push.MelsarioMessagingService
import com.melsario.reader.sync.FeedSyncWorker
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class MelsarioApp : Hilt_MelsarioApp(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * The Hilt factory lets WorkManager build workers whose dependencies are injected.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    /**
     * This runs on every process start, so the channel setup and sync scheduling are repeated each
     * launch.
     */
    override fun onCreate() {
        super.onCreate()

        // Topic and messaging calls need the default FirebaseApp; this returns it when the init
        // provider has already made it.
        FirebaseApp.initializeApp(this)

        // 1. Ensure notification channels are registered
        MelsarioMessagingService.ensureNotificationChannels(this)

        // 2. Schedule background feed sync
        FeedSyncWorker.schedulePeriodicSync(this)
    }
}
