package format;

import app.worker.CommandSender;

/** Log tail of a built message (logs text followed by value) and toString tails of the watch data beans, onto CommandSender. */
public final class HexFormatter {

    private HexFormatter() {
    }

    public static void appendValue(int value, StringBuilder text) {
        CommandSender.logValue(text.toString(), value);
    }

    public static void logValue(int value, StringBuilder text) {
        appendValue(value, text);
    }

    public static String finishWithList(StringBuilder builder, java.util.List list, char end) {
        return CommandSender.finishWithList(builder, list, end);
    }

    public static String watchFaceTypeName(int type) {
        return CommandSender.watchFaceTypeName(type);
    }

    public static String displayModeName(int mode) {
        return CommandSender.displayModeName(mode);
    }
}
