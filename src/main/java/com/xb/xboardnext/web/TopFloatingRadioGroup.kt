/*
 * Shows a horizontal row of buttons, one per RadioOption, inside a single-choice RadioGroup, and
 * reports the chosen option to a listener. setOptions rebuilds the buttons and gives each one its
 * option's id. The listener can then map the checked id back to an option in the most recently set
 * list.
 */
package com.xb.xboardnext.web

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.core.graphics.toColorInt
import com.google.android.material.radiobutton.MaterialRadioButton
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.RadioOption

class TopFloatingRadioGroup(context: Context, attrs: AttributeSet?) : 
    LinearLayout(context, attrs, 0) {
    /**
     * The selection listener reads this field at each change, so it always sees the latest list.
     */
    private var options = listOf<RadioOption>()
    private val radioGroup: RadioGroup
    
    companion object {
        const val initialValue = 0
    }
    
    init {
        val primaryColor = "#6200EE".toColorInt()
        val checkedTextColor = "#FFFFFF".toColorInt()
        val uncheckedTextColor = "#333333".toColorInt()
        val checkedBgColor = "#FFFFFF".toColorInt()
        val bgColor = "#F5F5F5".toColorInt()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(20, 8, 20, 8)
        setBackgroundColor(bgColor)
        radioGroup = RadioGroup(context).apply {
            orientation = HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        addView(radioGroup)
    }
    
    /**
     * Replaces any earlier listener. A checked id of -1 (cleared) or one matching no option is
     * ignored. If two options share an id, the first one is reported.
     */
    fun setOnOptionSelectedListener(listener: (RadioOption) -> Unit) {
        // Reports the option whose id matches the checked button
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            options.firstOrNull { it.id == checkedId }?.let(listener)
        }

    }
    
    fun setOptions(newOptions: List<RadioOption>) {
        this.options = newOptions
        radioGroup.removeAllViews()
        for ((index, option) in newOptions.withIndex()) {
            // Inflated with attachToRoot false, and its params are replaced by rbparams below. The
            // listener bolds the checked button's text and returns the others to normal.
            val radioButton = (LayoutInflater.from(context).inflate(R.layout.item_rb_menu, this, false) as MaterialRadioButton).apply {
                setOnCheckedChangeListener { buttonView, isChecked ->
                    buttonView.setTypeface(null, if (isChecked) Typeface.BOLD else Typeface.NORMAL)
                }
                id = option.id
                setBackgroundResource(R.drawable.bg_rb_menu)

                val rbparams = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Puts an 8-pixel gap (raw pixels, not dp) before every button except the first.
                if (index > 0) rbparams.marginStart = 8
                layoutParams = rbparams
            }
            radioGroup.addView(radioButton)
        }
    }
}
