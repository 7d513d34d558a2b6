/*
 * A LinearLayoutManager keeping its default vertical, unreversed layout, adding nothing.
 */
package com.mivitra.lib.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class CustomLayoutManager(context: Context) : LinearLayoutManager(context)
