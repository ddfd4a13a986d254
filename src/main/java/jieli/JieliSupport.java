package jieli;

import java.util.ArrayList;

/** Watch-face capacity of a Jieli watch: how many faces fit, free space and the face ids it accepts. */
public final class JieliSupport {
    public int maxCount;
    public int freeSpace;
    public ArrayList supportedIds;

    @Override
    public String toString() {
        return "JieliSupport{maxCount=" + maxCount + ", freeSpace=" + freeSpace + ", supportedIds=" + supportedIds + '}';
    }
}
