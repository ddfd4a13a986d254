package text;

/**
 * Tails of the watch data beans' toString texts: the last value and the closing text.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    public static String finishWithText(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String finishWithString(StringBuilder builder, String text, String end) {
        return builder.append(text).append(end).toString();
    }
}
