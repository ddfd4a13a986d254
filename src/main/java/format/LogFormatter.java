package format;

import app.worker.CommandSender;

/** Logs a built message: its text followed by value, onto CommandSender. */
public final class LogFormatter {

    private LogFormatter() {
    }

    public static void logValue(int value, StringBuilder text) {
        CommandSender.logValue(text.toString(), value);
    }
}
