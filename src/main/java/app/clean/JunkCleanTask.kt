/*
 * Runs one clean pass as an RxJava Single source, which finishes by emitting 1 through onSuccess.
 * In mode 0 it filters the list of running tasks against a skip list stored as JSON in
 * preferences, then asks the system to kill each remaining package's background processes. In any
 * other mode, cache entries go through a storage-freeing call found by reflection and get a
 * per-package timestamp, and other entries are deleted as files. After that pass, it updates the
 * shared scan state, the last clean time and posts a finish event. The items must be TaskInfo or
 * ChildItem to match the mode, or the casts throw.
 */
package app.clean

import android.app.ActivityManager
import android.content.Context
import android.content.IntentSender
import android.util.Log
import com.google.gson.Gson
import com.privetro.easyclean.JiYiApplication
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.entity.LstPkgNameTaskInfo
import com.privetro.easyclean.entity.TaskInfo
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.evententity.CleanFinishedEvent
import com.privetro.easyclean.manager.junk.CleanTimeManager
import com.privetro.easyclean.manager.junk.JunkManger
import prefs.AppPrefs
import util.LogConfig
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class JunkCleanTask(val items: List<Any>?, val mode: Int) :
        SingleOnSubscribe<Any> {

    // mode 0 kills background apps (except skipped ones); any other mode cleans junk items
    override fun subscribe(emitter: SingleEmitter<Any>) {
        if (mode == 0) {
            val activityManager = JiYiApplication.context
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            lateinit var killApps: List<TaskInfo>
            val prefs = AppPrefs.sharedPreferences!!
            val skipJson = prefs.getString("list app skip", "")
            // Gson returns null for an empty JSON string, and the next line turns that null into
            // an empty skip list.
            val lstSkipApp = Gson().fromJson(skipJson, LstPkgNameTaskInfo::class.java)
            val lstSkipPackage = if (lstSkipApp == null) mutableListOf<String>() else lstSkipApp.lst
            // In this mode items must not be null. An empty list kills nothing but still emits
            // success.
            if (items!!.isNotEmpty()) {
                if (lstSkipPackage!!.isNotEmpty()) {
                    val tmp = mutableListOf<TaskInfo>()
                    for (item in items) {
                        val taskItem = item as TaskInfo
                        // Example: with a skip list of [a] and tasks a and b, only b is kept for
                        // killing.
                        if (!lstSkipPackage.contains(taskItem.packageName)) tmp.add(taskItem)
                    }
                    killApps = tmp
                } else {
                    // This is an unchecked cast. A non-TaskInfo element only fails when the loop
                    // below reads it.
                    killApps = items as List<TaskInfo>
                }
            } else {
                killApps = mutableListOf()
            }
            for (app in killApps) {
                activityManager.killBackgroundProcesses(app.appinfo?.packageName)
            }
            emitter.onSuccess(1)
        } else {
            items?.let {
                for (item in it) {
                    val childItem = item as ChildItem
                    // Entries of type 1 are handled by package rather than by path. After the
                    // timestamp is stored they skip the file deletion entirely.
                    if (childItem.type == 1) {
                        try {
                            // Looks up freeStorage on the runtime PackageManager class by
                            // reflection. A missing method, an access failure or an invocation
                            // failure is swallowed, so the timestamp below is still written.
                            val freeStorageMethod = JiYiApplication.context.packageManager
                                    .javaClass.getMethod(
                                            "freeStorage", String::class.java,
                                            Long::class.javaPrimitiveType, IntentSender::class.java)
                            freeStorageMethod.invoke(
                                    JiYiApplication.context.packageManager,
                                    childItem.packageName, 0L, null)
                        } catch (e: NoSuchMethodException) {
                        } catch (e: IllegalAccessException) {
                        } catch (e: InvocationTargetException) {
                        }
                        val prefs = AppPrefs.sharedPreferences!!
                        // The key ends with the package name, so each package keeps its own
                        // last-clean time.
                        prefs.edit().putLong("package clean cache_${childItem.packageName}", System.currentTimeMillis()).apply()
                        continue
                    }
                    val file = File(childItem.path)
                    // The boolean result is ignored. Whether the file survived is judged by
                    // file.exists() afterwards.
                    file.delete()
                    // The fallbacks run only while the file survives: first the canonical path,
                    // then deleteFile by bare name for a file in the app's private files directory.
                    if (file.exists()) {
                        try {
                            file.canonicalFile.delete()
                            if (file.exists() && file.canonicalFile.parentFile == JiYiApplication.context.filesDir.canonicalFile) {
                                JiYiApplication.context.deleteFile(file.name)
                            }
                            // This is logged whenever no IOException was thrown, even if the file
                            // still exists.
                            val message = "File delete success: " + childItem.path
                            if (LogConfig.isDebug) {
                                Log.e("LogUtil", message)
                            }
                        } catch (e: IOException) {
                            val message = "File delete fail: " + childItem.path
                            if (LogConfig.isDebug) {
                                Log.e("LogUtil", message)
                            }
                        }
                    }
                }
            }
            // This block runs even when items is null, so every non-zero mode subscription sets
            // the finish state, saves the time and posts the event.
            JunkManger.scanState = CleanJunkState.CLEAN_FINISHED
            val manager = CleanTimeManager.sInstance
            val currentTimeMillis = System.currentTimeMillis()
            // One timestamp is stored both in memory and in preferences, so the two always agree.
            CleanTimeManager.lastCleanTime = currentTimeMillis
            manager.mPreferences.edit().putLong("key_last_clean_time", currentTimeMillis).apply()
            EventBus.getDefault().post(CleanFinishedEvent())
            emitter.onSuccess(1)
        }
    }
}
