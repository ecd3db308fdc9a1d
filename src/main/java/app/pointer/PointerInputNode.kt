/*
 * Tracks pointer input for one modifier node in a tree of hit-tested nodes. hitTest runs first for
 * each event: it keeps only changes for ids this node already tracks and maps their positions into
 * the local space of the coordinator found through NodeKinds. It then stores those changes, prunes
 * ids the event no longer carries, builds a PointerResult and adjusts its state when the pointer
 * enters or leaves. The dispatch passes then recurse through the nested nodes, and
 * dispatchFinalEventPass calls onPointerEvent and clears the stored changes and filter, so hitTest
 * must run again before the next event's passes.
 */
package app.pointer

import app.collection.LongMap
import app.collection.NodeOrder
import app.compat2.TaggedHolder
import app.event.PointerResult
import app.layout.LayoutCoordinates
import app.modifier.Node
import app.node.ElementNode
import app.node.NodeKinds
import app.node.Owner
import app.ui.callbacks.StateHolder

class PointerInputNode(val modifier: Node) : HitTestNode() {
    /**
     * The coordinator used to map positions; it is set in hitTest for element nodes and cleared
     * after the final pass.
     */
    var filter: Owner? = null

    /**
     * Pointer ids this node accepts, kept as a LongArray in data with a separate size; it starts
     * with room for two.
     */
    val pointerIds: StateHolder = StateHolder()

    /**
     * Local-space changes from the latest hitTest, keyed by pointer id and emptied by
     * dispatchFinalEventPass.
     */
    val children = LongMap<PointerInputChange>(2)

    /**
     * The latest hitTest result, read by onPointerEvent and compared against to detect an event
     * with no movement.
     */
    var lastResult: PointerResult? = null

    /**
     * Bounds state of the first initially hit pointer for the current event; onPointerEvent resets
     * it to false.
     */
    var inside = true

    /**
     * The value of inside from the previous event, used to detect entering and leaving.
     */
    var wasInside = false

    /**
     * True when the previous result ended in state 5; it starts true.
     */
    var wasCancelled = true


    init {
        pointerIds.data = LongArray(2)
    }


    override fun hitTest(
        changes: LongMap<PointerInputChange>,
        coordinates: LayoutCoordinates,
        event: TaggedHolder,
        isInBounds: Boolean
    ): Boolean {
        // The super result is only used further down, when deciding whether an unmoved event can
        // be skipped.
        val isContainerHit = super.hitTest(changes, coordinates, event, isInBounds)
        val node = modifier
        // A detached modifier accepts the hit without recording any change, so the later passes
        // find children empty.
        if (!node.isAttached) {
            return true
        }
        if (node is ElementNode) {
            // Only element nodes refresh filter; for other nodes the earlier value is used, and it
            // is null once a final pass has cleared it.
            this.filter = NodeKinds.coordinatorOf(node, 16)
        }

        // Without a filter nothing can be mapped.
        val filter = filter ?: return true

        // Map the change positions into this node's coordinates.
        val pointersSize = changes.size()
        for (i in 0 until pointersSize) {
            val pointerId = changes.keyAt(i)
            val pointerInputChange = changes.valueAt(i) as PointerInputChange
            // Changes for ids this node does not track are ignored, so pointerIds limits which
            // pointers reach this node.
            if (!pointerIds.contains(pointerId)) {
                continue
            }

            val previousPosition = pointerInputChange.previousPosition
            val currentPosition = pointerInputChange.position

            // Skip changes whose positions have a NaN coordinate
            // (-0x7fffffff80000000L is the sign bit of both packed floats).
            if (((previousPosition and 0x7fffffff7fffffffL) + 0x007fffff007fffffL and -0x7fffffff80000000L) != 0L ||
                ((currentPosition and 0x7fffffff7fffffffL) + 0x007fffff007fffffL and -0x7fffffff80000000L) != 0L
            ) {
                continue
            }

            val history = pointerInputChange.historical
            // Historical samples are copied with their positions mapped; a sample with a NaN
            // coordinate is dropped on its own, without skipping the whole change.
            val historical = ArrayList<HistoricalChange>(history.size)
            for (index in 0 until history.size) {
                val entry = history[index] as HistoricalChange
                val historicalPosition = entry.position
                if (((historicalPosition and 0x7fffffff7fffffffL) + 0x007fffff007fffffL and -0x7fffffff80000000L) == 0L) {
                    historical.add(
                        HistoricalChange(
                            entry.uptime,
                            filter.localPositionOf(coordinates, historicalPosition),
                            entry.originalPosition
                        )
                    )
                }
            }

            val localPrevious = filter.localPositionOf(coordinates, previousPosition)
            val localCurrent = filter.localPositionOf(coordinates, currentPosition)
            // A new change is built, so the incoming change keeps its original positions.
            val change = PointerInputChange(
                pointerInputChange.id,
                pointerInputChange.uptime,
                localCurrent,
                pointerInputChange.pressed,
                pointerInputChange.pressure,
                pointerInputChange.previousUptime,
                localPrevious,
                pointerInputChange.previousPressed,
                pointerInputChange.type,
                historical,
                pointerInputChange.scrollDelta,
                pointerInputChange.originalEventPosition,
            )
            // If the incoming change has no original, it becomes the original, so the original
            // always refers back to an incoming change.
            change.original = pointerInputChange.original ?: pointerInputChange
            change.original = pointerInputChange.original ?: pointerInputChange
            children.put(pointerId, change)
        }

        // When no tracked pointer is left, every id and nested node is dropped, and the hit still
        // counts as handled.
        if (children.size() == 0) {
            pointerIds.size = 0
            childNodes.clear()
            return true
        }

        // Forget pointer ids that are no longer part of the changes.
        for (i in pointerIds.size - 1 downTo 0) {
            // Walking backwards lets the array be compacted in place: the ids after i shift left
            // one slot and size shrinks, so ids [7, 9, 4] with 9 missing become [7, 4] with size
            // 2.
            if (changes.indexOfKey((pointerIds.data as LongArray)[i]) < 0) {
                val count = pointerIds.size
                if (i < count) {
                    for (k in i until count - 1) {
                        val ids = pointerIds.data as LongArray
                        ids[k] = ids[k + 1]
                    }
                    pointerIds.size--
                }
            }
        }

        val changesList = ArrayList<PointerInputChange>(children.size())
        val changesSize = children.size()
        for (i in 0 until changesSize) {
            changesList.add(children.valueAt(i) as PointerInputChange)
        }
        val result = PointerResult(changesList, event)

        val firstIn = changesList.firstOrNull {
            // Find first pointer that has initial hit
            event.hasEntryFor(it.id)
        }

        if (firstIn != null) {
            val pressed = firstIn.pressed
            // Outside the given bounds the node is marked outside at once; inside them, bounds are
            // re-checked only when it was outside and the pointer is or was pressed.
            if (!isInBounds) {
                inside = false
            } else if (!inside && (pressed || firstIn.previousPressed)) {
                // Check whether the pointer lies within the filter's packed size.
                val size = filter.size
                val position = firstIn.position
                // position holds x as float bits in the high 32 bits and y in the low 32 bits,
                // while size holds width high and height low as integers; with size 100 by 50, the
                // point (120, 10) is outside.
                val px = Float.fromBits((position shr 32).toInt())
                val py = Float.fromBits((position and 0xffffffffL).toInt())
                inside =
                    !(py > (size and 0xffffffffL).toInt() || px > (size shr 32).toInt() || px < 0f || py < 0f)
            }

            // Entering or leaving changes the event type.
            val isInside = inside
            val wasIn = wasInside
            val type = result.state
            // When inside differs from wasInside and the state is 3, 4 or 5, it becomes 4 on
            // entering and 5 on leaving; for example, wasInside false, inside true and state 3
            // give 4.
            if (isInside != wasIn && (type == 3 || type == 4 || type == 5)) {
                result.state = if (isInside) 4 else 5
            } else if (type == 4 && wasIn && !wasCancelled) {
                result.state = 3
            } else if (type == 5 && isInside && pressed) {
                result.state = 3
            }
        }

        // A state-3 event whose pointers sit at the same positions, index by index, as the last
        // result returns false when the super hit test returned false; lastResult is still
        // replaced.
        if (!isContainerHit && result.state == 3) {
            val previousResult = lastResult
            // If there is the same number of previous pointers as current pointers
            if (previousResult != null && previousResult.pointers.size == result.pointers.size) {
                val allTheSame = result.pointers
                    .indices
                    .all {
                        (previousResult.pointers[it] as PointerInputChange).position ==
                            (result.pointers[it] as PointerInputChange).position
                    }
                // If all positions are the same as the last result, there is no motion
                // to report.
                if (allTheSame) {
                    lastResult = result
                    return false
                }
            }
        }

        lastResult = result
        return true
    }

    override fun onPointerEvent(event: TaggedHolder) {
        super.onPointerEvent(event)

        val result = lastResult ?: return

        // inside is saved before the reset below, so the next hitTest can compare against it.
        wasInside = inside

        val pointers = result.pointers
        for (index in 0 until pointers.size) {
            val change = pointers[index] as PointerInputChange
            val pressed = change.pressed
            val id = change.id
            val stillTracked = event.hasEntryFor(id)
            // Released pointers are dropped when no longer tracked or no longer inside.
            if (!pressed && !stillTracked || !pressed && !inside) {
                // Pressed pointers stay tracked even when outside, so hitTest keeps accepting
                // their later changes.
                pointerIds.remove(id)
            }
        }

        // Because inside starts false, the next hitTest re-checks bounds only while the pointer is
        // or was pressed.
        inside = false
        // Recording a state-5 ending blocks the 4-to-3 change in the next hitTest.
        wasCancelled = result.state == 5
    }

    /**
     * Nested nodes are cancelled first, before this node's own element check.
     */
    fun cancelPointerInput() {
        val nodes = childNodes
        val content = nodes.content
        val size = nodes.size
        for (i in 0 until size) {
            (content[i] as PointerInputNode).cancelPointerInput()
        }
        if (modifier is ElementNode) {
            // Always throws: the element cannot be cast.
            if (modifier.element == null) {
                throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.input.pointer.PointerInputModifier")
            }
            throw ClassCastException()
        }
    }

    /**
     * Dispatches the final pass to the nested nodes and clears the changes.
     *
     * @return true if there were changes and the modifier was attached.
     */
    fun dispatchFinalEventPass(event: TaggedHolder): Boolean {
        var dispatchedToAChild = false
        if (children.size() != 0 && modifier.isAttached) {
            // When changes exist, lastResult and filter must have been set by hitTest, or these
            // assertions throw.
            lastResult!!
            filter!!
            if (modifier is ElementNode) {
                // Always throws: the element cannot be cast.
                if (modifier.element == null) {
                    throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.input.pointer.PointerInputModifier")
                }
                throw ClassCastException()
            }

            if (modifier.isAttached) {
                val nodes = childNodes
                val content = nodes.content
                val size = nodes.size
                for (i in 0 until size) {
                    (content[i] as PointerInputNode).dispatchFinalEventPass(event)
                }
            }
            dispatchedToAChild = true
        }

        // onPointerEvent runs even when nothing was dispatched, so inside and the id set are
        // updated on every event.
        onPointerEvent(event) // Clean up the pointer event.

        // Clearing the changes and filter means the next dispatch needs a fresh hitTest.
        children.clear()
        filter = null
        return dispatchedToAChild
    }

    /**
     * Dispatches the main pass to the nested nodes.
     *
     * @return true if there were changes and the modifier was attached.
     */
    fun dispatchMainEventPass(
        event: TaggedHolder,
        isInBounds: Boolean,
    ): Boolean {
        // Empty changes or a detached modifier skip the nested nodes entirely.
        if (children.size() == 0) {
            return false
        }

        if (!modifier.isAttached) {
            return false
        }

        lastResult!!
        filter!!

        if (modifier is ElementNode) {
            // Always throws: the element cannot be cast.
            if (modifier.element == null) {
                throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.input.pointer.PointerInputModifier")
            }
            throw ClassCastException()
        }

        if (modifier.isAttached) {
            val nodes = childNodes
            val content = nodes.content
            val size = nodes.size
            // Each nested node receives the same event and the same isInBounds flag.
            for (i in 0 until size) {
                val child = content[i] as PointerInputNode
                filter!!
                child.dispatchMainEventPass(event, isInBounds)
            }
        }

        if (modifier.isAttached) {
            if (modifier is ElementNode) {
                // Always throws: the element cannot be cast.
                if (modifier.element == null) {
                    throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.input.pointer.PointerInputModifier")
                }
                throw ClassCastException()
            }
        }

        return true
    }

    /**
     * Drops [pointerId] from this node if it is tracked here and [order] compares below zero
     * for this node. The nested nodes are always visited.
     */
    fun cancelPointer(pointerId: Long, order: NodeOrder) {
        if (pointerIds.contains(pointerId) && order.compare(this) < 0) {
            pointerIds.remove(pointerId)
            // The stored change is removed too, so a later pass for this event no longer sees it.
            children.remove(pointerId)
        }

        val nodes = childNodes
        val content = nodes.content
        val size = nodes.size
        // Recursion goes on even when this node did not track the id.
        for (i in 0 until size) {
            (content[i] as PointerInputNode).cancelPointer(pointerId, order)
        }
    }

    override fun toString(): String = "Node(modifierNode=$modifier, " +
        "children=$childNodes, pointerIds=$pointerIds)"
}
