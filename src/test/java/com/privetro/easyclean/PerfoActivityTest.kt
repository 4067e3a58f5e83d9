/*
 * Checks a boost under Robolectric. Two user apps are installed, and one is put on the JSON skip
 * list under "list app skip". After the click only the other is killed, and the result screen
 * still counts both.
 */
package com.privetro.easyclean

import android.app.ActivityManager
import android.content.Context
import android.view.View
import com.privetro.easyclean.ui.activity.MemoryCompleteActivity
import com.privetro.easyclean.ui.activity.PerfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs

@RunWith(RobolectricTestRunner::class)
class PerfoActivityTest {
    @Test
    fun boostKillsAppsNotInSkipList() {
        installApp("com.example.skipped")
        installApp("com.example.killed")
        AppPrefs.sharedPreferences!!.edit().putString("list app skip", "{\"lst\":[\"com.example.skipped\"]}").commit()
        val activity = Robolectric.buildActivity(PerfoActivity::class.java).setup().get()
        val activityManager = shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)

        activity.requireViewById<View>(R.id.btnBoost).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The ActivityManager shadow keeps the package last passed to killBackgroundProcesses.
        assertEquals("com.example.killed", activityManager.backgroundPackage)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MemoryCompleteActivity::class.java.name, next.component!!.className)
        // 2 is tasks.size, which includes the skipped app.
        assertEquals(2, next.getIntExtra(MemoryCompleteActivity.EXTRA_COUNT, 0))
    }
}
