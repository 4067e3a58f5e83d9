/*
 * At startup, publishes this Application through the static context and myApplication fields and
 * opens the private "app_prefs" store into AppPrefs, so other code can read both without setup.
 */
package com.privetro.easyclean

import android.app.Application
import android.content.Context
import prefs.AppPrefs

class JiYiApplication : Application() {
    val context: Context
        get() = this

    override fun onCreate() {
        super.onCreate()
        Companion.context = this
        myApplication = this
        AppPrefs.sharedPreferences = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    companion object {
        lateinit var context: Context
        lateinit var myApplication: JiYiApplication
    }
}
