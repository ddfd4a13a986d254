/*
 * Orders installed-app maps alphabetically by their "name" value, ignoring case; every kind takes
 * the same branch.
 */
package app.device.command;

import java.util.Comparator;
import java.util.Map;

/**
 * Merged Comparator. Kind 1 orders the installed-app maps by their "name" label, ignoring case.
 */
public final class AppNameComparator implements Comparator<Object> {
    public final int kind;

    public AppNameComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 1:
            default:
                // A non-Map argument fails the cast, and a missing name becomes the text "null"
                // through String.valueOf and sorts as that word.
                String firstName = String.valueOf(((Map) first).get("name"));
                String secondName = String.valueOf(((Map) second).get("name"));
                return String.CASE_INSENSITIVE_ORDER.compare(firstName, secondName);
        }
    }
}
