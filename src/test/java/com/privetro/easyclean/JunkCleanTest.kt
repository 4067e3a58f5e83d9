/*
 * End-to-end tests of the junk screen under Robolectric. They write files into shared storage,
 * install fake apps, open JunkActivity and wait with idleUntil for io work. The tests share
 * JunkManger and CleanTimeManager state, so resetJunkState runs before each one.
 */
package com.privetro.easyclean

import android.app.ApplicationPackageManager
import android.content.IntentSender
import android.os.Environment
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout
import com.privetro.easyclean.adapter.JunkListAdapter
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.manager.junk.CleanTimeManager
import com.privetro.easyclean.manager.junk.JunkManger
import com.privetro.easyclean.ui.activity.CompleteActivity
import com.privetro.easyclean.ui.activity.JunkActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import prefs.AppPrefs

// Records what a cache clean asks the platform to free; Robolectric's own freeStorage does nothing.
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class FreeStorageRecorder : ShadowApplicationPackageManager() {
    @Implementation
    override fun freeStorage(volumeUuid: String?, freeStorageSize: Long, pi: IntentSender?) {
        // Records the volumeUuid argument; the clean test expects it to hold the package name.
        freed.add(volumeUuid)
    }

    /**
     * Kept in the companion, so it survives across tests; the clean test clears it right before
     * clicking.
     */
    companion object { val freed = mutableListOf<String?>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FreeStorageRecorder::class])
class JunkCleanTest {
    @Before
    fun setUp() = resetJunkState()

    /**
     * Writes size zero bytes, creating missing folders first; only the length matters to the scan.
     */
    private fun file(path: String, size: Int) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(size))
    }

    private fun adapterOf(activity: JunkActivity) =
        activity.requireViewById<ExpandableListView>(R.id.junkList).expandableListAdapter as JunkListAdapter

    @Test
    fun scanListsJunkAndCleanDeletesCheckedItems() {
        val apk = file("Download/old.apk", 5000)
        val log = file("app.log", 3000)
        val download = file("Download/notes.pdf", 2000)
        installApp("com.example.game")
        // 150,000 bytes is over the 102,400-byte limit JunkRulesTest pins, so this cache is
        // listed.
        file("Android/data/com.example.game/cache/c.bin", 150_000)

        val activity = Robolectric.buildActivity(JunkActivity::class.java).setup().get()
        idleUntil { JunkManger.scanState == CleanJunkState.SCAN_FINISHED }
        val groups = adapterOf(activity).mItems
        // Junk is 5000 + 3000 = 8000, cache 150,000 and other 2000, in group order.
        assertEquals(listOf(8000L, 150_000L, 2000L), groups.map { it.mTotal })
        assertEquals(setOf("old.apk", "app.log"), groups[0].mChildItem!!.map { it.applicationName }.toSet())
        assertEquals("com.example.game", groups[1].mChildItem!![0].packageName)
        // The pdf in Download starts unchecked, so the clean must leave it.
        assertFalse(groups[2].mChildItem!![0].isCheck)

        FreeStorageRecorder.freed.clear()
        activity.requireViewById<View>(R.id.btnClean).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(listOf("com.example.game"), FreeStorageRecorder.freed)
        assertFalse(apk.exists() || log.exists())
        assertTrue(download.exists())
        // A clean stores a per-package time under this key, the same key addPackageCache checks.
        assertTrue(AppPrefs.sharedPreferences!!.getLong("package clean cache_com.example.game", 0) > 0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CompleteActivity::class.java.name, next.component!!.className)
        // 158,000 = 8000 + 150,000; the unchecked 2000-byte pdf is not counted.
        assertEquals(158_000L, next.getLongExtra(CompleteActivity.EXTRA_SIZE, 0))
    }

    @Test
    fun openGoesByCleanTimeAndScanState() {
        // Cleaned within the interval: straight to the result screen.
        CleanTimeManager.lastCleanTime = System.currentTimeMillis()
        val cleaned = Robolectric.buildActivity(JunkActivity::class.java).setup().get()
        assertTrue(cleaned.isFinishing)
        assertEquals(CompleteActivity::class.java.name, shadowOf(cleaned).nextStartedActivity.component!!.className)

        // A recent scan's results are shown again without a new scan.
        resetJunkState()
        JunkManger.scanState = CleanJunkState.SCAN_FINISHED
        CleanTimeManager.lastScanTime = System.currentTimeMillis()
        val shown = mutableListOf(ChildItem("a.log", "a.log", null, 700, 3, "/a.log", true))
        JunkManger.junkItems = shown
        val ready = Robolectric.buildActivity(JunkActivity::class.java).setup().get()
        // Same list object: no scan ran to replace it.
        assertSame(shown, JunkManger.junkItems)
        // The single 700-byte log fills junk group 0 with total 700.
        assertEquals(700L, adapterOf(ready).mItems[0].mTotal)

        // Otherwise a scan starts.
        resetJunkState()
        val scanning = Robolectric.buildActivity(JunkActivity::class.java).setup().get()
        idleUntil { JunkManger.scanState == CleanJunkState.SCAN_FINISHED }
        assertTrue(CleanTimeManager.lastScanTime > 0)
        // A finished scan does not open the result screen by itself.
        assertNull(shadowOf(scanning).nextStartedActivity)
    }

    @Test
    fun checkBoxesKeepGroupAndChildrenInStep() {
        // Both .tmp files are type 3 and start checked, so the junk group starts checked.
        file("one.tmp", 10)
        file("two.tmp", 20)
        val activity = Robolectric.buildActivity(JunkActivity::class.java).setup().get()
        idleUntil { JunkManger.scanState == CleanJunkState.SCAN_FINISHED }
        val adapter = adapterOf(activity)
        // A parent is needed to inflate the row views.
        val parent = FrameLayout(activity)
        val group = adapter.mItems[0]

        adapter.getGroupView(0, true, null, parent).requireViewById<View>(R.id.ckHeader).performClick()
        // The header click unchecks the group and both children together.
        assertFalse(group.isCheck || group.mChildItem!!.any { it.isCheck })

        adapter.getChildView(0, 0, false, null, parent).requireViewById<View>(R.id.ckItem).performClick()
        // One of two children checked leaves the group unchecked; checking the second makes all
        // checked.
        assertFalse(group.isCheck)
        adapter.getChildView(0, 1, true, null, parent).requireViewById<View>(R.id.ckItem).performClick()
        assertTrue(group.isCheck)
    }
}
