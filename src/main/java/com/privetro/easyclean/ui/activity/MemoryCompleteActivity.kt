/*
 * Result screen after a memory boost, sharing the junk result layout: shows the app count from
 * EXTRA_COUNT, 0 when absent. The OK button goes through ClickHandler, and handleClick finishes
 * the activity.
 */
package com.privetro.easyclean.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.click.ClickHandler
import com.privetro.easyclean.R
import com.privetro.easyclean.widget.CompleteView

// Shows how many apps a memory boost went through.
class MemoryCompleteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        requireViewById<CompleteView>(R.id.completeView).text =
            getString(R.string.boosted, intent.getIntExtra(EXTRA_COUNT, 0))
        requireViewById<View>(R.id.btnOk).setOnClickListener(ClickHandler(this))
    }

    companion object {
        const val EXTRA_COUNT = "count"

        fun handleClick(activity: MemoryCompleteActivity, v: View?) {
            activity.finish()
        }
    }
}
