package com.privetro.easyclean.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.click.ClickHandler

// The result text on the result screens; a click hides it.
class CompleteView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        // The view is handed to ClickHandler; the test expects INVISIBLE, not GONE, after a click.
        setOnClickListener(ClickHandler(this))
    }
}
