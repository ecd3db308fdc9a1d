/*
 * Holds an option's label, id and an optional resource, Drawable or Bitmap icon.
 */
package com.xb.xboardnext.vo

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

data class RadioOption(val text: String, val id: Int, val iconR: Int? = null, val iconD: Drawable? = null, val iconB: Bitmap? = null)
