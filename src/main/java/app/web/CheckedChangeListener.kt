/*
 * A checked-state listener with two modes fixed by its constructor: kind 0 wraps a Chip, and kind
 * 1 wraps a TopFloatingRadioGroup whose branch only reads TopFloatingRadioGroup.initialValue.
 */
package app.web

import android.view.View
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.xb.xboardnext.vo.RadioOption
import com.xb.xboardnext.web.TopFloatingRadioGroup

class CheckedChangeListener private constructor(
    val kind: Int,
    val view: View,
) : CompoundButton.OnCheckedChangeListener {



    constructor(chip: Chip) : this(0, chip)
    constructor(group: TopFloatingRadioGroup, option: RadioOption) : this(1, group)

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when(kind){
            0->{
                val c: Chip = view as Chip
                val internalListener: X3.h_2? = c?.q
                if (internalListener != null) {
                    // The chip's q must be an x2.l_2 whose i is an X3.a_2, or these casts throw.
                    var x = (internalListener as x2.l_2).i as X3.a_2
                    var changed = false
                    if (isChecked) {
                        changed = x.b(c)
                    } else {
                        changed = x.i(c, x.b)
                    }
                    // x.f runs only when the call made for the new checked state returned true.
                    if (changed) {
                        x.f()
                    }
                }
                // Afterwards, the chip's own listener p receives the same button and state, even
                // when q is null.
                var listener = c.p
                listener?.onCheckedChanged(button, isChecked)
            }
            else->{
                val participant: TopFloatingRadioGroup = view as TopFloatingRadioGroup

                TopFloatingRadioGroup.initialValue
            }
        }
    }
}
