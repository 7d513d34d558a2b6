/*
 * An AppCompatImageView that inflates from layouts and adds no behaviour.
 */
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
