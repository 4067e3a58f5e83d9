/*
 * Runs the junk scan and holds its results and progress as shared mutable state. startScan resets
 * the lists and counters, posts a start event, and runs the scan on an IO thread with results
 * delivered on the main thread. The walking helpers count paths and files and post per-item events
 * while filling lists the caller supplies. scanState, together with CleanTimeManager's timestamps,
 * decides whether a scan starts and whether results can be cleaned.
 */
package com.privetro.easyclean.manager.junk

import android.content.pm.PackageManager
import android.os.Environment
import com.privetro.easyclean.JiYiApplication
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.evententity.ScanJunkDetailsEvent
import com.privetro.easyclean.evententity.ScanPathEvent
import com.privetro.easyclean.evententity.StartScanEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Random
import org.greenrobot.eventbus.EventBus
import prefs.AppPrefs
import scan.JunkScanCallbacks

object JunkManger {
    var junkItems: MutableList<ChildItem>? = null
    var cacheItems: MutableList<ChildItem>? = null
    var otherItems: MutableList<ChildItem>? = null
    var scanRunning = false
    var junkSizeBytes: Long = 0L
    var scannedPathCount = 0
    var scannedFileCount = 0
    var totalJunkSize: Long = 0
    lateinit var scanState: CleanJunkState

    /**
     * Resets scanState to INITIATED only on its first read, then returns this same object.
     */
    val mJunkManger: JunkManger by lazy {
        scanState = CleanJunkState.INITIATED
        JunkManger
    }

    /**
     * Touching CleanTimeManager runs its init first, loading its timestamps before both intervals
     * become 300000 ms.
     */
    init {
        CleanTimeManager.sInstance.cleanIntervalMillis = 5 * 60 * 1000
        CleanTimeManager.sInstance.scanIntervalMillis = 5 * 60 * 1000
        scanState = CleanJunkState.INITIATED
    }


    /**
     * True only after a finished scan whose results are still fresh enough that shouldScan
     * declines a rescan.
     */
    fun isCleanReady(): Boolean {
        return scanState == CleanJunkState.SCAN_FINISHED && !CleanTimeManager.sInstance.shouldScan()
    }

    /**
     * With a 5-minute interval, a clean made 2 minutes ago gives true.
     */
    fun canClean(): Boolean {
        return !CleanTimeManager.sInstance.isCleanDue()
    }

    fun startScan() {
        // A call made during a scan or a clean does nothing.
        if (scanState != CleanJunkState.SCANNING && scanState != CleanJunkState.CLEANING) {
            totalJunkSize = 0
            junkItems = null
            cacheItems = null
            junkSizeBytes = 0L
            otherItems = null
            scannedPathCount = 0
            scannedFileCount = 0
            EventBus.getDefault().post(StartScanEvent())
            scanRunning = true
            totalJunkSize = 0
            // 在后台线程扫描，结果回到主线程处理
            Single.create(JunkScanCallbacks.SCAN_SOURCE).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(JunkScanCallbacks.ON_SCAN_SUCCESS, JunkScanCallbacks.ON_SCAN_ERROR)
            // When startScan runs on the main thread, results queued by observeOn arrive only
            // after this assignment.
            scanState = CleanJunkState.SCANNING
        }

    }


    fun collectNonMediaFiles(
        nonMediaFiles: MutableList<File>,
        ignoredFiles: MutableList<File>,
        file: File,
        depth: Int
    ) {
        // With the root at depth 0, files are gathered from depths 0 to 2; a directory at depth 3
        // returns at once.
        if (file.isDirectory) {
            // 如果超过3层，忽略
            if (depth > 2) return
            val fileName: String = file.name
            // This is a substring match, so any directory whose name contains these words is
            // skipped along with everything under it.
            if (fileName.contains(Environment.DIRECTORY_DCIM) ||
                fileName.contains(Environment.DIRECTORY_MUSIC) ||
                fileName.contains(Environment.DIRECTORY_MOVIES)
            ) {
                return
            }
            // 递归调用
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    collectNonMediaFiles(nonMediaFiles, ignoredFiles, it, depth + 1)
                } else if (it.isFile) {
                    scannedFileCount++
                    nonMediaFiles.add(it)
                }
            }

        } else if (file.isFile) {
            scannedFileCount++
            nonMediaFiles.add(file)
        }
    }


    /**
     * This goes one level deeper than collectNonMediaFiles: a directory at depth 4 returns.
     */
    fun scanDirectory(files: MutableList<File>, file: File, depth: Int) {
        if (file.isDirectory) {
            // 如果超过三层，忽略
            if (depth > 3) return

            // 递归调用
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    scanDirectory(files, it, depth + 1)
                } else if (it.isFile) {
                    addJunkFile(files, it)
                }
            }
        } else if (file.isFile) {
            addJunkFile(files, file)
        }
    }


    /**
     * Every file counts toward scannedPathCount and raises a path event, whether it is kept or
     * not.
     */
    fun addJunkFile(files: MutableList<File>, file: File) {
        // 扫描次数+1，是为了更新scanUI时，判断进度百分比
        scannedPathCount++
        EventBus.getDefault().post(ScanPathEvent(file.name, 2))
        // The check is case-sensitive, so only names ending in lowercase .apk are left out.
        if (!file.name.endsWith(".apk")) {
            files.add(file)
            EventBus.getDefault().post(ScanJunkDetailsEvent(file.path, file.length()))
        }
    }


    /**
     * 应用缓存大于100KB，且距上次清理该应用缓存超过随机的10~39分钟时，将其加入缓存列表
     */
    fun addPackageCache(caches: MutableList<ChildItem>, size: Long, packageName: String) {
        try {
            val packageManager = JiYiApplication.context.packageManager
            val applicationInfo =
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (size > 100 * 1024) {
                val timeEventLastHappened = AppPrefs.sharedPreferences?.getLong(
                    "package clean cache_" + packageName,
                    0
                )
                // nextInt(30) yields 0 to 29, giving a wait of 10 to 39 minutes; a draw of 5 needs
                // more than 900000 ms since the recorded clean, and a package with no record reads
                // 0 and passes.
                val nextCleanTime = timeEventLastHappened!! + (10 + Random().nextInt(30)) * 60 * 1000
                if (System.currentTimeMillis() > nextCleanTime) {
                    totalJunkSize += size
                    val cacheItem = ChildItem(
                        packageName,
                        packageManager.getApplicationLabel(applicationInfo).toString(),
                        applicationInfo.loadIcon(packageManager),
                        size,
                        1,
                        null,
                        true
                    )
                    caches.add(cacheItem)
                    EventBus.getDefault().post(ScanJunkDetailsEvent(packageName, size))
                }
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package is skipped with nothing added.
            e.printStackTrace()
        }
    }





}
