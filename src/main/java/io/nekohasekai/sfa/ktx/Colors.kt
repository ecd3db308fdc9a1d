/*
 * Resolves a theme color attribute, or black when the theme lacks it.
 */
package io.nekohasekai.sfa.ktx

import android.content.Context
import android.graphics.Color
import com.google.android.material.color.MaterialColors

fun Context.getAttrColor(attrColor: Int): Int = MaterialColors.getColor(this, attrColor, Color.BLACK)
