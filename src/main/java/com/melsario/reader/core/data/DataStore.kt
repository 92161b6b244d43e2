package com.melsario.reader.core.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file, shared by every reader of the application context. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "melsario_settings")
