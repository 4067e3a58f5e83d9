package prefs

import android.content.SharedPreferences

// The app's own settings store, opened by JiYiApplication.onCreate.
object AppPrefs {
    /**
     * Null until JiYiApplication.onCreate has run.
     */
    var sharedPreferences: SharedPreferences? = null
}
