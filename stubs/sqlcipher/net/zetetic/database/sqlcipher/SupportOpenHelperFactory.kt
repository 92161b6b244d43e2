/*
 * Stand-in for SQLCipher's SupportOpenHelperFactory (net.zetetic:sqlcipher-android), whose native
 * library exists only for Android devices and cannot load on the JVM. It hands the database on to
 * the framework SQLite (Robolectric's on this host), unencrypted, but keeps SQLCipher's rule that
 * a database opens only with the passphrase it was created with: a digest of that passphrase is
 * kept beside the database file.
 */
package net.zetetic.database.sqlcipher

import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import java.security.MessageDigest

class SupportOpenHelperFactory(
    private val passphrase: ByteArray,
    @Suppress("UNUSED_PARAMETER") hook: Any?,
    private val enableWriteAheadLogging: Boolean,
) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        configuration.name?.let { name ->
            val keyFile = configuration.context.getDatabasePath("$name-key")
            val digest = MessageDigest.getInstance("SHA-256").digest(passphrase)
            if (keyFile.exists() && !keyFile.readBytes().contentEquals(digest)) {
                throw SQLiteException("file is not a database")
            }
            keyFile.parentFile?.mkdirs()
            keyFile.writeBytes(digest)
        }
        return FrameworkSQLiteOpenHelperFactory().create(configuration).also {
            it.setWriteAheadLoggingEnabled(enableWriteAheadLogging)
        }
    }
}
