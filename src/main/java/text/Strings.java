package text;

import app.worker.CommandSender;

/** The DFU callback's message helpers, under the names it calls them; CommandSender does the work. */
public final class Strings {

    private Strings() {
    }

    /** prefix + value + suffix, to append more to. */
    public static StringBuilder builderOf(int value, String prefix, String suffix) {
        return CommandSender.prefixedBuilder(value, prefix, suffix);
    }

    /** Logs text followed by value. */
    public static void concat(String text, int value) {
        CommandSender.logValue(text, value);
    }
}
