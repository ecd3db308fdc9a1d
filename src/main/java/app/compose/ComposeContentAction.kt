/*
 * Runs one of three view calls with a composer and a changed flag, chosen by the kind fixed at
 * construction; the single-view constructor always picks kind 1.
 */
package app.compose

import J.b_2
import J.p_2
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.window.PopupLayout

class ComposeContentAction private constructor(
    val kind: Int,
    val view:AbstractComposeView,
) : Function2<p_2, Int, Unit> {


    constructor(view: AbstractComposeView) : this(1, view)
    constructor(view: AbstractComposeView, index:Int, kind:Int)
            : this(kind, view)

    final override fun invoke(composer: p_2, changed: Int) {
        when(kind){
            0->{
                (view as PopupLayout).a(composer,b_2.l(1))
            }
            1->{
                // For example, changed = 2 gives (changed and 3) = 2, so composer.B gets 0 and
                // false; whenever B returns false, composer.E runs instead of view.a.
                if (composer.B(changed and 1, changed and 3 != 2)) {
                    view.a(composer, 0)
                } else
                    composer.E()
            }
            else->{
                (view as ComposeView).a(composer,b_2.l(1))
            }
        }
    }

}
