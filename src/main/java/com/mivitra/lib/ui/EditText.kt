/*
 * An open AppCompatEditText subclass adding nothing; the payment fields here extend it.
 */
package com.mivitra.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class EditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
