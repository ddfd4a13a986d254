/*
 * Plain mutable pair of a maximum and a minimum int, both 0 until set.
 */
package watch.data;

public final class IntRange {

    /**
     * 最大值
     */
    public int max;

    /**
     * 最小值
     */
    public int min;

    public IntRange() {
    }
}
