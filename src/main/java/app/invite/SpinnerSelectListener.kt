/*
 * Keeps the shared selection holder in step with the withdrawal spinner by reading withdrawMethods
 * by position; when nothing is selected it falls back to entry 0.
 */
package app.invite

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class SpinnerSelectListener(private val selection: Ref.ObjectRef<String>, private val fragment: InviteFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        selection.element = fragment.withdrawMethods.get(position)
    }

    override fun onNothingSelected(view: AdapterView<*>?) {
        selection.element = fragment.withdrawMethods.get(0)
    }
}
