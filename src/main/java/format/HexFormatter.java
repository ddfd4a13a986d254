package format;

import app.worker.CommandSender;

/** Log tail of a built message: logs text followed by value (CommandSender.logValue). */
public final class HexFormatter {

    private HexFormatter() {
    }

    public static void appendValue(int value, StringBuilder text) {
        CommandSender.logValue(text.toString(), value);
    }
}
