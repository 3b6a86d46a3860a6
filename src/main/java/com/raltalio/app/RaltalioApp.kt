/*
 * Creates the single AppContainer when the application process starts, before anything else can
 * use it.
 */
package com.raltalio.app

import android.app.Application

class RaltalioApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
