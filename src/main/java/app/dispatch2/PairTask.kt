/*
 * Packs a kind code and two captured values into one two-argument function: kind 1 forwards to
 * updatePreference, kind 0 shows a content block, and every other kind stores arg2 into a shared
 * array of coroutine contexts.
 */
package app.dispatch2

import content.ContentBlock
import io.nekohasekai.sfa.ktx.updatePreference
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import prefs.PreferenceStore

class PairTask(val kind: Int, val first: Any?, val second: Any?) : (Any?, Any?) -> Any? {

    /**
     * Always selects kind 0, and the changed argument is discarded.
     */
    constructor(first: ComposeNode, second: ContentBlock, changed: Int) : this(0, first, second)

    override fun
    invoke
            (
        arg1: Any?,
        arg2: Any?
    ): Any? = when (
        kind
    ) {
        1 -> updatePreference(
            first as PreferenceStore,
            second as () -> Any?,
            arg1 as String,
            arg2 as String
        )
        0 -> {
            ComposeSupport.showContent(
                first as ComposeNode,
                second as ContentBlock,
                arg1 as ComposeContext,
                ComposeSupport.changedFlags(
                    57
                )
            )
            Unit
        }
        else -> {
            val contexts = first as Array<CoroutineContext>
            val index = second as Ref.IntRef
            // The post-increment makes each call fill the next slot, so a call past the array's
            // end throws.
            contexts[index.element++] = arg2 as CoroutineContext.Element
            Unit
        }
    }
}
