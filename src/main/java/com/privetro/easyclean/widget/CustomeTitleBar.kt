package com.privetro.easyclean.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.click.ClickHandler

// A screen's title bar: shows the title its layout gives; a click goes Back.
class CustomeTitleBar(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        // In the test, a click finishes the activity that holds the bar.
        setOnClickListener(ClickHandler(this))
    }
}
