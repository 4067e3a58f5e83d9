/*
 * Opens one of three ways: straight to the result screen, showing lists JunkManger already holds,
 * or starting a scan. EventBus events update the status line during a scan and fill three groups
 * when it ends, and check box changes arrive through ItemCheckListener. The clean button runs
 * JunkCleanTask over the checked items on the io scheduler. CleanFinishedEvent then opens
 * CompleteActivity with their total.
 */
package com.privetro.easyclean.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import app.clean.JunkCleanTask
import app.click.ClickHandler
import com.privetro.easyclean.R
import com.privetro.easyclean.adapter.JunkListAdapter
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.entity.GroupListItem
import com.privetro.easyclean.enumbean.CleanJunkState
import com.privetro.easyclean.evententity.CleanFinishedEvent
import com.privetro.easyclean.evententity.ScanFinishedEvent
import com.privetro.easyclean.evententity.ScanJunkDetailsEvent
import com.privetro.easyclean.evententity.StartScanEvent
import com.privetro.easyclean.manager.junk.JunkManger
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// Junk clean: scans shared storage, lists what it found and cleans the checked items.
class JunkActivity : Activity(), JunkListAdapter.ItemCheckListener {
    private lateinit var tvStatus: TextView
    private lateinit var listView: ExpandableListView
    /**
     * Its groups hold the same ChildItem lists as JunkManger, so checks made here change those
     * items.
     */
    private val adapter = JunkListAdapter()
    /**
     * Running total of ScanJunkDetailsEvent sizes since the last StartScanEvent; only the status
     * text uses it.
     */
    private var foundSize = 0L
    /**
     * Bytes selected when the clean starts, sent as EXTRA_SIZE; it stays 0 when the screen opens
     * straight to the result.
     */
    private var cleanedSize = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleaned within the interval: nothing to scan yet.
        if (JunkManger.canClean()) {
            // cleanedSize is still 0, so CompleteActivity shows its already-clean text.
            openComplete()
            return
        }
        setContentView(R.layout.activity_junk)
        tvStatus = requireViewById(R.id.tvStatus)
        listView = requireViewById(R.id.junkList)
        adapter.listener = this
        listView.setAdapter(adapter)
        requireViewById<View>(R.id.btnClean).setOnClickListener(ClickHandler(this))
        // Registered before startScan so the ScanFinishedEvent that ends a scan reaches
        // showResults.
        EventBus.getDefault().register(this)
        if (JunkManger.isCleanReady()) showResults() else JunkManger.startScan()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun openComplete() {
        startActivity(Intent(this, CompleteActivity::class.java).putExtra(CompleteActivity.EXTRA_SIZE, cleanedSize))
        finish()
    }

    private fun showResults() {
        adapter.mItems.clear()
        addGroup(R.string.group_junk, JunkManger.junkItems)
        addGroup(R.string.group_cache, JunkManger.cacheItems)
        addGroup(R.string.group_other, JunkManger.otherItems)
        adapter.notifyDataSetChanged()
        tvStatus.text = getString(R.string.scan_done, Formatter.formatFileSize(this, JunkManger.totalJunkSize))
    }

    private fun addGroup(title: Int, items: MutableList<ChildItem>?) {
        // A null list becomes an empty group with total 0 and its box checked, since all on an
        // empty list is true; checked children of 5000 and 3000 bytes give mTotal 8000, checked.
        val children = items ?: mutableListOf()
        adapter.mItems.add(
            GroupListItem(getString(title), children.sumOf { it.cacheSize }, children.all { it.isCheck }, children)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartScan(event: StartScanEvent) {
        foundSize = 0
        tvStatus.setText(R.string.scanning)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanDetails(event: ScanJunkDetailsEvent) {
        foundSize += event.size
        tvStatus.text = getString(R.string.scan_progress, event.path, Formatter.formatFileSize(this, foundSize))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanFinished(event: ScanFinishedEvent) {
        showResults()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCleanFinished(event: CleanFinishedEvent) {
        openComplete()
    }

    override fun onChildCheckChanged(groupPosition: Int, childPosition: Int, isChecked: Boolean) {
        val group = adapter.mItems[groupPosition]
        // The child's item is already updated; with two children, checking one leaves the group
        // unchecked and checking both checks it.
        group.isCheck = group.mChildItem!!.all { it.isCheck }
        adapter.notifyDataSetChanged()
    }

    override fun onGroupCheckChanged(groupPosition: Int, isChecked: Boolean) {
        adapter.notifyDataSetChanged()
    }

    override fun onGroupClick(groupPosition: Int) {
        if (listView.isGroupExpanded(groupPosition)) listView.collapseGroup(groupPosition)
        else listView.expandGroup(groupPosition)
    }

    companion object {
        fun handleClick(activity: JunkActivity, v: View?) {
            // Only checked children are cleaned; checked 5000, 3000 and 150000 with an unchecked
            // 2000 give cleanedSize 158000.
            val items = activity.adapter.mItems.flatMap { it.mChildItem.orEmpty() }.filter { it.isCheck }
            activity.cleanedSize = items.sumOf { it.cacheSize }
            JunkManger.scanState = CleanJunkState.CLEANING
            // The result is ignored; the screen moves on when CleanFinishedEvent arrives.
            Single.create(JunkCleanTask(items, 1)).subscribeOn(Schedulers.io()).subscribe()
        }
    }
}
