/*
 * Exposes a function that casts its argument to ViewParent and returns that parent's own parent.
 */
package app.compat

import android.view.ViewParent

class ViewParentGetter {
    companion object {
        @JvmField
        val PARENT_GETTER: (Any?) -> ViewParent? = {

            (it as ViewParent).getParent()

        }
    }
}
