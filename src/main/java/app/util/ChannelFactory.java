/*
 * Chooses the channel implementation from a capacity and an overflow policy. Suspending cases use
 * V5.g_2 with a buffer size, while the others use V5.s_2 with the policy attached.
 */
package app.util;

public abstract class ChannelFactory {
    // Capacity -2 is the buffered default, -1 conflated, 0 rendezvous, Integer.MAX_VALUE unlimited.
    public static V5.g_2 createChannel(int capacity, int flags, V5.c_2 onBufferOverflow) {
        // Bit 2 of flags overrides any passed policy with SUSPEND.
        if ((flags & 2) != 0) {
            onBufferOverflow = V5.c_2.SUSPEND;
        }
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    if (capacity != Integer.MAX_VALUE) {
                        // This branch handles every capacity not among the four special values,
                        // including other negatives. For example, 5 with SUSPEND gives g_2(5), and
                        // 5 with DROP_OLDEST gives s_2(5, DROP_OLDEST).
                        if (onBufferOverflow == V5.c_2.SUSPEND) {
                            return new V5.g_2(capacity);
                        }
                        return new V5.s_2(capacity, onBufferOverflow);
                    }
                    return new V5.g_2(Integer.MAX_VALUE);
                }
                // A rendezvous capacity of 0 keeps size 0 only when suspending; any other policy
                // gets one slot.
                if (onBufferOverflow == V5.c_2.SUSPEND) {
                    return new V5.g_2(0);
                }
                return new V5.s_2(1, onBufferOverflow);
            }
            // A conflated channel accepts only SUSPEND and otherwise throws; it becomes a one-slot
            // channel that drops the oldest element.
            if (onBufferOverflow != V5.c_2.SUSPEND) {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            }
            V5.c_2 dropOldest = V5.c_2.DROP_OLDEST;
            return new V5.s_2(1, dropOldest);
        }
        if (onBufferOverflow == V5.c_2.SUSPEND) {
            Object ignored = V5.g_2.i;
            // The buffered default takes its size from V5.j.b.
            int defaultCapacity = V5.j.b;
            return new V5.g_2(defaultCapacity);
        }
        // The buffered default with a non-suspending policy becomes a one-slot s_2 using that
        // policy.
        return new V5.s_2(1, onBufferOverflow);
    }
}
