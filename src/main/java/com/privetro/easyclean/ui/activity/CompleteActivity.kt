/*
 * Result screen after a junk clean. The count comes from EXTRA_SIZE and is shown formatted; a zero
 * or absent count shows the already-clean text instead. The OK button is wired through
 * ClickHandler, and handleClick finishes the activity.
 */
package com.privetro.easyclean.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import app.click.ClickHandler
import com.privetro.easyclean.R
import com.privetro.easyclean.widget.CompleteView

// Shows the size a junk clean freed.
class CompleteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        // A missing extra reads as 0, as does the cleanedSize JunkActivity sends when it opens
        // this screen without cleaning.
        val size = intent.getLongExtra(EXTRA_SIZE, 0)
        requireViewById<CompleteView>(R.id.completeView).text =
            if (size > 0) getString(R.string.cleaned, Formatter.formatFileSize(this, size))
            else getString(R.string.already_clean)
        requireViewById<View>(R.id.btnOk).setOnClickListener(ClickHandler(this))
    }

    companion object {
        const val EXTRA_SIZE = "size"

        fun handleClick(activity: CompleteActivity, v: View?) {
            activity.finish()
        }
    }
}
