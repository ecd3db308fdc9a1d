package app.util;

public abstract class PackedLongMath {
    // Adds the low and the high 32-bit halves of two packed values independently.
    public static final long addPacked(long first, long second) {
        int low;
        int high;
        // The halves wrap independently: 0x1_FFFFFFFF plus 1 gives 0x1_00000000, because the low
        // overflow does not carry into the high half.
        low = ((int) first) + ((int) second);
        high = ((int) (first >> 32)) + ((int) (second >> 32));
        // The mask stops a negative low half from sign-extending over the high bits.
        return (((long) low) & 4294967295L) | (((long) high) << 32);
    }

    // Subtracts the low and the high 32-bit halves of two packed values independently.
    public static final long subtractPacked(long first, long second) {
        int low;
        int high;
        low = ((int) first) - ((int) second);
        high = ((int) (first >> 32)) - ((int) (second >> 32));
        return (((long) low) & 4294967295L) | (((long) high) << 32);
    }

    public static final boolean areEqual(long first, long second) {
        return first == second;
    }

    public abstract float getFloat(Object obj);

    public abstract void setFloat(Object obj, float value);
}
