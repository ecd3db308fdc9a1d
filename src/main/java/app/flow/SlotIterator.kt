/*
 * Walks the holder's set in groups of eight slots and passes each full slot's value to scope.c;
 * obj.a holds one control word per group, and obj.b holds the values at groupIndex * 8 +
 * slotIndex.
 */
package app.flow

import Q5.h_2

class SlotIterator(
    val owner: SlotHolder
) : suspend (h_2) -> Unit {


    @Override
    override suspend fun invoke(scope: h_2)
    {
        val obj = owner.set
        val slots = obj.b
        val controlWords = obj.a
        val lastGroupIndex = controlWords.size - 2
        if (lastGroupIndex < 0) return

        for (groupIndex in 0..lastGroupIndex) {
            var control = controlWords[groupIndex]
            // the group holds at least one full slot
            if (control.inv().shl(7) and control and -9187201950435737472L != -9187201950435737472L) {

                // Only 7 slots of the final group are read; each step shifts the control word
                // right by 8 so the next slot's byte is in the low bits.
                for (slotIndex in 0 until (if (groupIndex == lastGroupIndex) 7 else 8)) {
                    // a control byte below 0x80 marks a full slot
                    if ((control and 0xffL) < 128L) {
                        val value = slots[(groupIndex shl 3) + slotIndex]
                        scope.c(value)
                    }
                    control = control.shr(8)
                }
            }
        }

    }
}
