/*
 * Checks the click wiring of three views: a tap on CompleteView hides it, a tap on the title bar
 * finishes the activity, and the dialog's OK button dismisses it.
 */
package com.privetro.easyclean

import android.view.View
import android.view.ViewGroup
import com.privetro.easyclean.ui.activity.CompleteActivity
import com.privetro.easyclean.ui.dialog.WeChatInAvilibleDialog
import com.privetro.easyclean.widget.CompleteView
import com.privetro.easyclean.widget.CustomeTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClickHandlerTest {
    @Test
    fun viewClicksCloseHideAndDismiss() {
        val activity = Robolectric.buildActivity(CompleteActivity::class.java).setup().get()
        val completeView = activity.requireViewById<CompleteView>(R.id.completeView)
        completeView.performClick()
        assertEquals(View.INVISIBLE, completeView.visibility)

        ((completeView.parent as ViewGroup).getChildAt(0) as CustomeTitleBar).performClick()
        // The title bar is taken as the first child of the result view's parent, so this depends
        // on activity_complete's child order.
        assertTrue(activity.isFinishing)

        val dialog = WeChatInAvilibleDialog(activity)
        dialog.show()
        dialog.requireViewById<View>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
    }
}
