package com.privetro.easyclean

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.manager.junk.CleanTimeManager
import com.privetro.easyclean.manager.junk.JunkManger
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The managers are objects that outlive one test's application.
fun resetJunkState() {
    JunkManger.scanState = CleanJunkState.INITIATED
    // Zero times count as never cleaned or scanned, so JunkActivity starts a scan.
    CleanTimeManager.lastCleanTime = 0
    CleanTimeManager.lastScanTime = 0
}

fun installApp(name: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = name
        // Given an ApplicationInfo so the scan and the boost see it in getInstalledApplications.
        applicationInfo = ApplicationInfo().apply { packageName = name }
    })
}

// Lets work on Schedulers.io() finish and runs what it handed to the main looper.
fun idleUntil(done: () -> Boolean) {
    // 250 rounds of 20 ms give about five seconds before failing.
    repeat(250) {
        // Idled before each check so posts from io work to the main looper run.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}
