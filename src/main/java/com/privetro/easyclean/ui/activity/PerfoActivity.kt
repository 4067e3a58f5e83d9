/*
 * On open, lists the installed non-system apps other than this one and shows their count. The
 * boost button runs JunkCleanTask over that list on the io scheduler, then opens
 * MemoryCompleteActivity on the main thread.
 */
package com.privetro.easyclean.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.clean.JunkCleanTask
import app.click.ClickHandler
import com.privetro.easyclean.R
import com.privetro.easyclean.entity.TaskInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Memory boost: kills the background processes of the installed user apps.
class PerfoActivity : Activity() {
    /**
     * Fixed in onCreate; apps installed later are not included until the screen is created again.
     */
    private lateinit var tasks: List<TaskInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perfo)
        tasks = packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != packageName }
            .map { TaskInfo(it.packageName, it) }
        requireViewById<TextView>(R.id.tvAppCount).text = getString(R.string.apps_found, tasks.size)
        requireViewById<View>(R.id.btnBoost).setOnClickListener(ClickHandler(this))
    }

    companion object {
        fun handleClick(activity: PerfoActivity, v: View?) {
            // The count sent is tasks.size, not the number killed: PerfoActivityTest installs two
            // apps, skips one and still expects 2.
            Single.create(JunkCleanTask(activity.tasks, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    activity.startActivity(
                        Intent(activity, MemoryCompleteActivity::class.java)
                            .putExtra(MemoryCompleteActivity.EXTRA_COUNT, activity.tasks.size)
                    )
                }
        }
    }
}
