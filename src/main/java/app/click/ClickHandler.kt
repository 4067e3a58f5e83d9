/*
 * Routes clicks from several screens through one View.OnClickListener. Each constructor overload
 * accepts one target type and fixes a numeric code for it. onClick uses that code to cast the
 * target back and run its action. Codes 0 to 4 delegate to a static handleClick on the target's
 * class with the clicked view, code 5 hides a view, and code 6 triggers back navigation.
 */
package app.click

import android.app.Activity
import android.view.View
import com.privetro.easyclean.ui.activity.CompleteActivity
import com.privetro.easyclean.ui.activity.JunkActivity
import com.privetro.easyclean.ui.activity.MemoryCompleteActivity
import com.privetro.easyclean.ui.activity.PerfoActivity
import com.privetro.easyclean.ui.dialog.WeChatInAvilibleDialog
import com.privetro.easyclean.widget.CompleteView
import com.privetro.easyclean.widget.CustomeTitleBar

// Shared click listener; switchId selects which target's handler runs.
class ClickHandler : View.OnClickListener {
    /**
     * Each constructor sets this once, to a value from 0 to 6. It must match the type stored in
     * target, or the cast in onClick throws.
     */
    val switchId: Int
    val target: Any

    constructor(target: CompleteActivity) {
        this.switchId = 0
        this.target = target
    }

    constructor(target: JunkActivity) {
        this.switchId = 1
        this.target = target
    }

    constructor(target: MemoryCompleteActivity) {
        this.switchId = 2
        this.target = target
    }

    constructor(target: PerfoActivity) {
        this.switchId = 3
        this.target = target
    }

    constructor(target: WeChatInAvilibleDialog) {
        this.switchId = 4
        this.target = target
    }

    constructor(target: CompleteView) {
        this.switchId = 5
        this.target = target
    }

    constructor(target: CustomeTitleBar) {
        this.switchId = 6
        this.target = target
    }

    override fun onClick(v: View?) {
        when (switchId) {
            0 -> {
                CompleteActivity.handleClick(target as CompleteActivity, v)
            }

            1 -> {
                JunkActivity.handleClick(target as JunkActivity, v)
            }

            2 -> {
                MemoryCompleteActivity.handleClick(target as MemoryCompleteActivity, v)
            }

            3 -> {
                PerfoActivity.handleClick(target as PerfoActivity, v)
            }

            4 -> {
                WeChatInAvilibleDialog.handleClick(target as WeChatInAvilibleDialog, v)
            }

            // INVISIBLE hides the view but keeps its layout space.
            5 -> {
                (target as CompleteView).visibility = View.INVISIBLE
            }

            6 -> {
                with(target as CustomeTitleBar) {
                    // The back press is only issued when the title bar's context is itself an
                    // Activity. For any other context the click does nothing.
                    if (context is Activity) {
                        (context as Activity).onBackPressed()
                    }
                }
            }
        }
    }
}
