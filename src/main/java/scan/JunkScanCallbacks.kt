/*
 * A junk scan as RxJava callbacks. SCAN_SOURCE emits three lists: app caches, junk files and other
 * files. ON_SCAN_SUCCESS stores them in JunkManger, adds their sizes, records the scan time and
 * posts ScanFinishedEvent. ON_SCAN_ERROR only resets the running flag and state.
 */
package scan

import android.os.Environment
import com.privetro.easyclean.JiYiApplication
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.evententity.ScanFinishedEvent
import com.privetro.easyclean.manager.junk.CleanTimeManager
import com.privetro.easyclean.manager.junk.JunkManger
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import java.io.File
import org.greenrobot.eventbus.EventBus

// The three lists a scan emits: app caches, junk files, other files.
typealias ScanResult = Triple<MutableList<ChildItem>, MutableList<ChildItem>, MutableList<ChildItem>>

object JunkScanCallbacks {
    // Runs on the io thread.
    val SCAN_SOURCE = SingleOnSubscribe<ScanResult> { emitter ->
        val root = Environment.getExternalStorageDirectory()
        val caches = mutableListOf<ChildItem>()
        // Each app's Android/data cache folder is summed and passed to addPackageCache, which per
        // JunkRulesTest keeps only sizes over 102,400 bytes for installed apps not cleaned lately.
        for (app in JiYiApplication.context.packageManager.getInstalledApplications(0)) {
            val files = mutableListOf<File>()
            JunkManger.scanDirectory(files, File(root, "Android/data/${app.packageName}/cache"), 0)
            JunkManger.addPackageCache(caches, files.sumOf { it.length() }, app.packageName)
        }
        val found = mutableListOf<File>()
        JunkManger.collectNonMediaFiles(found, mutableListOf(), root, 0)
        val junk = mutableListOf<ChildItem>()
        val other = mutableListOf<ChildItem>()
        val download = File(root, Environment.DIRECTORY_DOWNLOADS)
        for (file in found) {
            // Order decides: Download/old.apk matches .apk first and becomes junk type 0, while
            // Download/notes.pdf falls to type 2; files matching nothing are skipped.
            val type = when {
                file.name.endsWith(".apk") -> 0
                file.name.endsWith(".log") || file.name.endsWith(".tmp") -> 3
                file.parentFile == download -> 2
                else -> continue
            }
            // Download items start unchecked, so a clean leaves them unless the user checks them.
            val item = ChildItem(file.name, file.name, null, file.length(), type, file.path, type != 2)
            if (type == 2) other.add(item) else junk.add(item)
        }
        emitter.onSuccess(Triple(caches, junk, other))
    }

    // Runs on the main thread.
    val ON_SCAN_SUCCESS = Consumer<ScanResult> { (caches, junk, other) ->
        JunkManger.cacheItems = caches
        JunkManger.junkItems = junk
        JunkManger.otherItems = other
        // Only file sizes are added, onto whatever the totals already held; cache sizes are not
        // part of this sum.
        val fileSize = (junk + other).sumOf { it.cacheSize }
        JunkManger.junkSizeBytes += fileSize
        JunkManger.totalJunkSize += fileSize
        JunkManger.scanRunning = false
        JunkManger.scanState = CleanJunkState.SCAN_FINISHED
        val now = System.currentTimeMillis()
        CleanTimeManager.lastScanTime = now
        CleanTimeManager.mPreferences.edit().putLong("key_last_scan_time", now).apply()
        // Posted after the lists and state are stored, so showResults reads this scan's lists.
        EventBus.getDefault().post(ScanFinishedEvent())
    }

    val ON_SCAN_ERROR = Consumer<Throwable> {
        JunkManger.scanRunning = false
        JunkManger.scanState = CleanJunkState.INITIATED
    }
}
