package app.invite

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.q_2

class SpinnerSelectListener(private val selection: q_2, private val fragment: InviteFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The position indexes withdrawMethods directly, so the spinner adapter must be built from
        // this same list.
        selection.h = fragment.withdrawMethods.get(position)
    }

    override fun onNothingSelected(view: AdapterView<*>?) {
        // Falls back to the first method, so the list must not be empty.
        selection.h = fragment.withdrawMethods.get(0)
    }
}
