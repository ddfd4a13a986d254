// Stands in for the compiler's helper for enums kept as ints (value = ordinal + 1); the same helper is K.j_2.
package enums;

import K.j_2;

public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(int value) {
        return j_2.ordinal(value);
    }
}
