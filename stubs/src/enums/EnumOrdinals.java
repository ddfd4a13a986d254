// Stands in for the compiler's helper for enums kept as ints (value = ordinal + 1); the same helper is EnumUnboxing.
package enums;

public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(int value) {
        return EnumUnboxing.ordinal(value);
    }
}
