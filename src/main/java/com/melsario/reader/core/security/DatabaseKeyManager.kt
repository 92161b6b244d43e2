/*
 * Supplies the SQLCipher open-helper factory for the encrypted database. The first call creates a
 * random passphrase, seals it with a Tink AEAD and stores it as Base64 in a no-backup file; later
 * calls read and unseal that file. Recovery needs both the SharedPreferences keyset and that file
 * together. Construction registers AEAD and loads the native library before any factory can be
 * built.
 */
package com.melsario.reader.core.security

import android.content.Context
import android.util.Base64
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/**
 * Generates a random 256-bit SQLCipher passphrase, wraps it with Tink AES-256-GCM
 * (keyset held in SharedPreferences, protected by an Android Keystore master key),
 * and exposes [SupportOpenHelperFactory].
 */
@Singleton
class DatabaseKeyManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    init {
        AeadConfig.register()
        System.loadLibrary("sqlcipher")
    }

    /**
     * Locking on the singleton keeps two concurrent first calls from each generating a passphrase,
     * where the second file write would orphan the first key.
     */
    @Synchronized
    fun createSqlCipherSupportFactory(): SupportOpenHelperFactory {
        val aead = getOrCreateAead()
        // noBackupFilesDir is excluded from Android auto backup, so the wrapped passphrase is
        // never restored to a device whose Keystore lacks the master key.
        val dbKeyFile = File(context.noBackupFilesDir, WRAPPED_PASSPHRASE_FILE)
        // A zero-length file is treated as absent, so a fresh passphrase replaces it.
        val passphrase = if (dbKeyFile.exists() && dbKeyFile.length() > 0) {
            val wrapped = Base64.decode(dbKeyFile.readBytes(), Base64.NO_WRAP)
            // Decryption throws if the keyset or associated data no longer match, and the
            // exception propagates with no fallback to a new key.
            aead.decrypt(wrapped, ASSOCIATED_DATA)
        } else {
            // 32 random bytes give the 256-bit passphrase.
            val raw = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val wrapped = aead.encrypt(raw, ASSOCIATED_DATA)
            dbKeyFile.writeBytes(Base64.encode(wrapped, Base64.NO_WRAP))
            raw
        }
        // The raw passphrase bytes go straight to SQLCipher, with no database hook.
        return SupportOpenHelperFactory(passphrase, null, false)
    }

    private fun getOrCreateAead(): Aead {
        // The builder loads the keyset from the prefs entry, or generates and stores a new
        // AES256_GCM keyset under the Keystore master key when none exists; it runs on every call.
        val keysetHandle = AndroidKeysetManager.Builder()
            .withSharedPref(context, KEYSET_ALIAS, KEYSET_PREFS_NAME)
            .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
            .withMasterKeyUri(MASTER_KEY_URI)
            .build()
            .keysetHandle
        // This lookup needs the AeadConfig.register() done in init.
        return keysetHandle.getPrimitive(RegistryConfiguration.get(), Aead::class.java)
    }

    companion object {
        /**
         * Changing any of these names or the associated data leaves an existing database
         * undecryptable.
         */
        private const val KEYSET_PREFS_NAME = "melsario_tink_keyset_prefs"
        private const val KEYSET_ALIAS = "melsario_sqlcipher_keyset"
        private const val MASTER_KEY_URI = "android-keystore://melsario_master_key_v1"
        private const val WRAPPED_PASSPHRASE_FILE = "melsario_db_key.bin"
        private val ASSOCIATED_DATA = "com.melsario.reader.sqlcipher.v1".toByteArray(Charsets.UTF_8)
    }
}
