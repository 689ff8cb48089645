package util;

import android.util.Log;

/**
 * Small string helpers for log messages, tab titles and query filters.
 */
public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Logs the builder's text followed by the exception message under tag.
     */
    public static void logError(Exception e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e.getMessage()).toString());
    }

    public static String concatIndex(String prefix, int index) {
        return prefix + index;
    }

    /**
     * Returns the builder's text with middle and suffix appended.
     */
    public static String appendFilter(StringBuilder builder, String middle, String suffix) {
        return builder.append(middle).append(suffix).toString();
    }
}
