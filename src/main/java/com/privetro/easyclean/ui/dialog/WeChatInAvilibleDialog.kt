/*
 * A dialog showing dialog_wechat_unavailable; its OK button goes through ClickHandler and
 * handleClick dismisses it, as ClickHandlerTest checks.
 */
package com.privetro.easyclean.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import app.click.ClickHandler
import com.privetro.easyclean.R

class WeChatInAvilibleDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_wechat_unavailable)
        requireViewById<View>(R.id.btnOk).setOnClickListener(ClickHandler(this))
    }

    companion object {
        fun handleClick(dialog: WeChatInAvilibleDialog, v: View?) {
            dialog.dismiss()
        }
    }
}
