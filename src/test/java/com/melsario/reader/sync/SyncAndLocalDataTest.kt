/*
 * Robolectric tests, without Compose, of background sync and local storage. They check that app
 * start enqueues the unique FeedSyncWorker work, that the worker refreshes the home feed and
 * prunes old cache rows, and that with the server down it returns retry and leaves the cache
 * untouched. They also check that the database's wrapped passphrase file is reused on a second
 * open, that settings persist across launches, and that clearAllLocalUserData empties the cache
 * and resets settings. repository() launches MainActivity and closes it again only to keep its
 * repository. runSync builds the worker through the app's worker factory with hand-made
 * WorkerParameters and calls doWork directly.
 */
package com.melsario.reader.sync

import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.melsario.reader.MainActivity
import com.melsario.reader.MelsarioApp
import com.melsario.reader.core.data.MelsarioRepository
import com.melsario.reader.core.database.CachedArticleEntity
import com.melsario.reader.core.model.ThemeMode
import com.melsario.reader.core.security.DatabaseKeyManager
import com.melsario.reader.startStubServer
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SyncAndLocalDataTest {
    /**
     * Typed as MelsarioApp, so the test application must be that class; workManagerConfiguration
     * is read from it.
     */
    private val app = ApplicationProvider.getApplicationContext<MelsarioApp>()

    private fun repository(): MelsarioRepository {
        lateinit var repository: MelsarioRepository
        // The scenario is closed at once; the repository object is kept and used after the
        // activity has gone.
        ActivityScenario.launch(MainActivity::class.java).use { it.onActivity { a -> repository = a.repository } }
        return repository
    }

    /** Builds the worker through the app's Hilt worker factory, as WorkManager would, and runs it. */
    private fun runSync(): ListenableWorker.Result = runBlocking {
        val executor = Executors.newSingleThreadExecutor()
        // One object serves as both progress and foreground updater and completes every call
        // immediately with null.
        val done = object : ProgressUpdater, ForegroundUpdater {
            override fun updateProgress(c: Context, id: UUID, data: Data) = SettableFuture.create<Void>().apply { set(null) }
            override fun setForegroundAsync(c: Context, id: UUID, info: ForegroundInfo) = SettableFuture.create<Void>().apply { set(null) }
        }
        val factory = app.workManagerConfiguration.workerFactory
        // Fresh id, empty input and no tags, then run attempt 1 and generation 0. The
        // single-thread executor backs both the background executor and the task executor.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), factory, done, done,
        )
        (factory.createWorkerWithDefaultFallback(app, FeedSyncWorker::class.java.name, params) as FeedSyncWorker).doWork()
    }

    /**
     * Only id, feed key and cachedAt vary; the other fields are fixed placeholders, so rows are
     * told apart by id and age.
     */
    private fun row(id: Int, feed: String, cachedAt: Long) = CachedArticleEntity(
        id, feed, 0, "t$id", "s$id", "", null, "", null, false, false, 1, "c", "c", "a", null, null, "[]", cachedAt,
    )

    @Test
    fun startSchedulesSyncAndWorkerRefreshesAndPrunesCache() = runBlocking {
        // get() blocks on the future. Exactly one ENQUEUED entry shows that app start scheduled
        // the unique work.
        val infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(FeedSyncWorker.UNIQUE_WORK_NAME).get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), infos.map { it.state })

        val server = startStubServer()
        val dao = repository().db.cachedArticleDao()
        // Milliseconds per day: 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        dao.clearAll()
        // Row 1 is eight days old and row 2 one day old, both in a feed key the sync never writes.
        dao.insertAll(listOf(row(1, "old", System.currentTimeMillis() - 8 * day), row(2, "old", System.currentTimeMillis() - day)))

        assertEquals(ListenableWorker.Result.success(), runSync())
        val feed = dao.observeFeed(MelsarioRepository.FEED_HOME_LATEST).first()
        assertEquals(101, feed.first().articleId)
        assertEquals(feed.sortedBy { it.sortIndex }, feed)
        // Only row 2 survives, so the prune cutoff lies between one and eight days of age.
        assertEquals(listOf(2), dao.observeFeed("old").first().map { it.articleId })

        // Unreachable server: the cache stays as it was and the sync is retried later.
        server.stop()
        // A fresh eight-day-old row added after the server stops, to check whether a failed sync
        // still prunes.
        dao.insertAll(listOf(row(3, "old", System.currentTimeMillis() - 8 * day)))
        assertEquals(ListenableWorker.Result.retry(), runSync())
        // Row 3 survives, so pruning does not run when the refresh fails.
        assertEquals(listOf(2, 3), dao.observeFeed("old").first().map { it.articleId }.sorted())
        assertEquals(feed, dao.observeFeed(MelsarioRepository.FEED_HOME_LATEST).first())
    }

    @Test
    fun databaseKeepsItsPassphraseAndSettingsPersist() = runBlocking {
        val server = startStubServer()
        val repository = repository()
        repository.db.cachedArticleDao().insertAll(listOf(row(7, "x", System.currentTimeMillis())))
        val keyFile = File(app.noBackupFilesDir, "melsario_db_key.bin")
        assertTrue(keyFile.length() > 0)
        assertTrue(app.getDatabasePath("melsario.db").exists())

        // A second start wraps the same passphrase, so the same database opens again.
        val wrapped = keyFile.readBytes()
        // A second Room instance on the same file, with a new DatabaseKeyManager, finds row 7 only
        // if it unwraps the same passphrase.
        val reopened = androidx.room.Room.databaseBuilder(app, com.melsario.reader.core.database.MelsarioDatabase::class.java, "melsario.db")
            .openHelperFactory(DatabaseKeyManager(app).createSqlCipherSupportFactory())
            .build()
        assertEquals(listOf(7), reopened.cachedArticleDao().observeFeed("x").first().map { it.articleId })
        assertTrue(wrapped.contentEquals(keyFile.readBytes()))
        // Closed so this extra instance does not keep the database file open.
        reopened.close()

        // The store is taken from an activity that is then closed; it is still used below for
        // writes and reads.
        val settings = ActivityScenario.launch(MainActivity::class.java).use { s ->
            lateinit var store: com.melsario.reader.core.data.UserSettingsDataStore
            s.onActivity { store = it.settingsDataStore }
            store
        }
        settings.setThemeMode(ThemeMode.SEPIA)
        // A new launch reads SEPIA, so the write persisted beyond the first activity.
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            s.onActivity { runBlocking { assertEquals(ThemeMode.SEPIA, it.settingsDataStore.settingsFlow.first().themeMode) } }
        }

        repository.clearAllLocalUserData()
        assertEquals(emptyList<CachedArticleEntity>(), repository.db.cachedArticleDao().observeFeed("x").first())
        // After the wipe the theme reads LIGHT, the default value.
        assertEquals(ThemeMode.LIGHT, settings.settingsFlow.first().themeMode)
        server.stop()
    }
}
