package com.privetro.easyclean

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.manager.junk.JunkManger
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app the way Android does, with Robolectric as its host: each MAIN/LAUNCHER activity
 * that PackageManager resolves from the manifest is opened and the texts it shows are printed.
 * -Dstorage=DIR copies DIR into shared storage first. Not a test: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        // Files with the same names already in shared storage are overwritten.
        System.getProperty("storage")?.let { File(it).copyRecursively(Environment.getExternalStorageDirectory(), true) }
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Activities run in turn; shared storage and manager state carry over between them.
        for (info in app.packageManager.queryIntentActivities(main, 0)) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.activityInfo.name) as Class<Activity>
            // The explicit intent keeps MAIN and LAUNCHER, so the activity is opened as a launch.
            val activity = Robolectric.buildActivity(type, Intent(main).setClassName(app, type.name)).setup().get()
            // Waits out a scan the activity started, idling the main looper so its results arrive.
            while (JunkManger.scanState == CleanJunkState.SCANNING) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
            println("== ${info.loadLabel(app.packageManager)} (${type.simpleName})")
            printTexts(activity.window.decorView)
        }
    }

    private fun printTexts(view: View) {
        // Only visible, non-empty texts are printed.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
