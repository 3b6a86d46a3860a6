package com.raltalio.app.core.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per file. Two instances for "raltalio_session" in one
 * process fail.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "raltalio_session")
