package records;

/**
 * Two records behind one class. kind 1: an HRV measurement (subject its time as a Date, level,
 * detail the RR intervals as an ArrayList of Integer). kind 4: the watch's prayer calculation
 * (subject the selected CalculationMethod, level the asr juristic type, detail the supported
 * methods).
 */
public final class MultiRecord {
    public final int kind;
    public Object subject;
    public int level;
    public Object detail;

    public MultiRecord(int kind) {
        this.kind = kind;
    }
}
