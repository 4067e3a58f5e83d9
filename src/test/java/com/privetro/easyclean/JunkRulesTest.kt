/*
 * Unit tests of JunkManger's scan rules, each against files written into shared storage. They
 * cover the size and clean-time limits of addPackageCache, and the depth and folders
 * collectNonMediaFiles walks. They also cover what scanDirectory returns and counts, recovery
 * after a scan error, and the adapter's size text.
 */
package com.privetro.easyclean

import android.os.Environment
import android.widget.FrameLayout
import android.widget.TextView
import com.privetro.easyclean.adapter.JunkListAdapter
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.entity.GroupListItem
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.manager.junk.JunkManger
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPrefs
import scan.JunkScanCallbacks

@RunWith(RobolectricTestRunner::class)
class JunkRulesTest {
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() = resetJunkState()

    private fun file(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        // One byte each; only names and places matter here.
        writeText("x")
    }

    @Test
    fun addPackageCacheTakesLargeCachesNotCleanedLately() {
        installApp("com.example.a")
        val caches = mutableListOf<ChildItem>()
        // 102,400 bytes is not enough, and a package that is not installed is refused even at
        // 200,000.
        JunkManger.addPackageCache(caches, 102_400, "com.example.a")
        JunkManger.addPackageCache(caches, 200_000, "com.example.missing")
        assertEquals(0, caches.size)

        // One byte more passes.
        JunkManger.addPackageCache(caches, 102_401, "com.example.a")
        assertEquals(listOf(102_401L), caches.map { it.cacheSize })

        val key = "package clean cache_com.example.a"
        // Cleaned nine minutes ago is refused and forty minutes ago is accepted, so the limit lies
        // between.
        AppPrefs.sharedPreferences!!.edit().putLong(key, System.currentTimeMillis() - 9 * 60_000).commit()
        JunkManger.addPackageCache(caches, 200_000, "com.example.a")
        assertEquals(1, caches.size)
        AppPrefs.sharedPreferences!!.edit().putLong(key, System.currentTimeMillis() - 40 * 60_000).commit()
        JunkManger.addPackageCache(caches, 200_000, "com.example.a")
        assertEquals(2, caches.size)
    }

    @Test
    fun collectNonMediaFilesStopsBelowDepthTwoAndSkipsMedia() {
        // a/b/kept.txt is found but a/b/c/deep.txt is not, and files under DCIM, MyMusic and
        // Movies are left out.
        file("a/b/kept.txt")
        file("a/b/c/deep.txt")
        file("DCIM/photo.jpg")
        file("MyMusic/song.mp3")
        file("Movies/film.mp4")
        file("top.txt")
        val found = mutableListOf<File>()
        JunkManger.collectNonMediaFiles(found, mutableListOf(), root, 0)
        assertEquals(setOf("kept.txt", "top.txt"), found.map { it.name }.toSet())
    }

    @Test
    fun addJunkFileCountsButLeavesOutApk() {
        val files = mutableListOf<File>()
        JunkManger.scannedPathCount = 0
        file("cache/x.apk")
        file("cache/y.bin")
        // The .apk is counted in scannedPathCount but not returned, so the count is 2 and the list
        // holds y.bin only.
        JunkManger.scanDirectory(files, File(root, "cache"), 0)
        assertEquals(listOf("y.bin"), files.map { it.name })
        assertEquals(2, JunkManger.scannedPathCount)
    }

    @Test
    fun scanErrorLetsTheNextScanRun() {
        JunkManger.scanState = CleanJunkState.SCANNING
        // After an error the state is INITIATED again, and the next startScan runs to
        // SCAN_FINISHED.
        JunkScanCallbacks.ON_SCAN_ERROR.accept(RuntimeException())
        assertEquals(CleanJunkState.INITIATED, JunkManger.scanState)
        JunkManger.startScan()
        idleUntil { JunkManger.scanState == CleanJunkState.SCAN_FINISHED }
    }

    @Test
    fun adapterScalesSizesTo1024Units() {
        val adapter = JunkListAdapter()
        val sizes = listOf(0L, 1536L, 5L * 1024 * 1024)
        adapter.mItems.add(GroupListItem("g", 0, true, sizes.map { ChildItem("p", "n", null, it, 3, "/f", true) }.toMutableList()))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val texts = sizes.indices.map {
            adapter.getChildView(0, it, false, null, parent).requireViewById<TextView>(R.id.tvSize).text.toString()
        }
        // 0 bytes read 0.0MB, 1536 bytes 1.5KB and 5 × 1024 × 1024 bytes 5MB.
        assertEquals(listOf("0.0MB", "1.5KB", "5MB"), texts)
    }
}
