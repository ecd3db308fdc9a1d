/*
 * Invokes one of the holder's blocks with null, chosen by kind: 0 runs release and then
 * ViewFactoryHolder.f on the holder, 1 runs reset, and any other kind runs update; each branch
 * first reads ViewFactoryHolder.u.
 */
package app.ui.viewinterop

import androidx.compose.ui.viewinterop.ViewFactoryHolder

class ViewFactoryAction(
    val holder: ViewFactoryHolder,
    val kind: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                ViewFactoryHolder.u
                holder.releaseBlock.invoke(null)
                ViewFactoryHolder.f(holder)
            }

            1 -> {
                ViewFactoryHolder.u
                holder.resetBlock.invoke(null)
            }

            else -> {
                ViewFactoryHolder.u
                holder.updateBlock.invoke(null)
            }
        }
    }
}
