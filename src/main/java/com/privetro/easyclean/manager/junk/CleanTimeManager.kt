/*
 * Reads the last scan, clean and one further cleanup timestamp from the default shared preferences
 * on first access, then compares them with the current time to decide whether a clean is due and
 * whether a junk scan should run; both intervals start at zero until JunkManger sets them.
 */
package com.privetro.easyclean.manager.junk

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.privetro.easyclean.JiYiApplication
import com.privetro.easyclean.utils.FunctionConfig
import prefs.AppPrefs

object CleanTimeManager {
    var lastScanTime: Long = 0 // 上次扫描垃圾的时间（毫秒）
    var lastCleanTime: Long = 0 // 上次清理垃圾的时间（毫秒）
    var scanIntervalMillis: Long = 0 // 扫描垃圾的间隔时间（毫秒）
    var cleanIntervalMillis: Long = 0 // 清理垃圾的间隔时间（毫秒）
    var lastCleanWechatJunkTime: Long = 0

    val sInstance: CleanTimeManager by lazy { CleanTimeManager }
    val mPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(JiYiApplication.context)
    }

    /**
     * Reading mPreferences here means JiYiApplication.context must already be available the first
     * time anything touches this object.
     */
    init {
        lastScanTime = mPreferences.getLong("key_last_scan_time", 0)
        lastCleanTime = mPreferences.getLong("key_last_clean_time", 0)
        lastCleanWechatJunkTime = mPreferences.getLong("key_last_clean_wechat_junk_time", 0)
    }


    /**
     * With a 5-minute interval, a clean 6 minutes ago gives 360000 > 300000, so true; a
     * never-recorded clean reads 0 and is always due.
     */
    fun isCleanDue(): Boolean {
        return (System.currentTimeMillis() - lastCleanTime) > cleanIntervalMillis
    }


    /**
     * @return 是否可以扫描垃圾
     * 距上次扫描超过scanIntervalMillis，且距上次使用垃圾清理功能超过5分钟时，将返回true
     */
    fun shouldScan(): Boolean {
        // 检查是否超过扫描间隔时间 否则不扫描
        return if ((System.currentTimeMillis() - lastScanTime) > scanIntervalMillis) {
            //    上次使用不超过5分钟 不扫描
            // No recorded use reads as 0, so this is true whenever the scan interval has passed.
            System.currentTimeMillis() - AppPrefs.sharedPreferences!!.getLong(
                "last_time_used_function" + FunctionConfig.FUNCTION.JUNK_FILES.id,
                0
            ) > 5 * 60 * 1000
        } else {
            false
        }
    }
}
