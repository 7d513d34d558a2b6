package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

class TextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** Puts the drawable at the left, keeping the other sides' drawables. */
    fun setDrawableLeft(resId: Int) {
        val drawables = compoundDrawables
        val left = ContextCompat.getDrawable(context, resId)
        setCompoundDrawablesWithIntrinsicBounds(left, drawables[1], drawables[2], drawables[3])
    }
}
