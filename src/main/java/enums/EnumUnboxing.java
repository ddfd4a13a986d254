package enums;

/**
 * Helpers for enums stored as ints (value = ordinal + 1, 0 = null).
 */
public final class EnumUnboxing {
    private EnumUnboxing() {
    }

    /** The ordinal of a stored value; 0 stands for null and throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    /** The values of an enum with count constants: {1, 2, ..., count}. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
