package muslim;

/**
 * Prayer-time calculation methods; code is the method's byte on the wire.
 */
public enum CalculationMethod {
    JAFARI(0),
    KARACHI(1),
    MWL(2),
    ISNA(3),
    MAKKAH(4),
    KEMENAG(5);

    public final int code;

    CalculationMethod(int code) {
        this.code = code;
    }
}
