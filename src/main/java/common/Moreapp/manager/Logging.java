/*
 * Static logging helpers that attach a Log priority to a message and pass it to private log
 * overloads. Plain variants pass the text unchanged. Formatted variants first move a trailing
 * Throwable out of the arguments. They then build the text with String.format when the message
 * contains '%', or by appending the arguments when it has no '%' or formatting fails. isLoggable
 * alone goes straight to Log.
 */
package common.Moreapp.manager;

import android.util.Log;

import java.util.IllegalFormatException;

public class Logging {
    /**
     * Priority constant, equal to {@link Log#VERBOSE}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int VERBOSE = Log.VERBOSE;

    /**
     * Priority constant, equal to {@link Log#DEBUG}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int DEBUG = Log.DEBUG;

    /**
     * Priority constant, equal to {@link Log#INFO}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int INFO = Log.INFO;

    /**
     * Priority constant, equal to {@link Log#WARN}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int WARN = Log.WARN;

    /**
     * Priority constant, equal to {@link Log#ERROR}.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int ERROR = Log.ERROR;

    /**
     * Priority passed by both wtf overloads; equal to Log.ASSERT.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int ASSERT = Log.ASSERT;

    /**
     * Tag used by debug(String), the only logging method here that takes no tag.
     */
    private static String TAG = "TEST";

    /**
     * Private so the class is used only through its static helpers.
     */
    private Logging() {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int verbose(String tag, String msg) {
        // The (Throwable) null cast selects the four-argument Throwable overload, so the message
        // never goes through String.format, even if it contains '%'.
        return Logging.log(VERBOSE, tag, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int verboseFormatted(String tag, String msg, Object... args) {
        return Logging.log(VERBOSE, tag, msg, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int debug(String msg) {
        return Logging.log(DEBUG, TAG, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int debugWithTag(String tag, String msg) {
        return Logging.log(DEBUG, tag, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int debugFormatted(String tag, String msg, Object... args) {
        return Logging.log(DEBUG, tag, msg, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int info(String tag, String msg) {
        return Logging.log(INFO, tag, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int infoFormatted(String tag, String msg, Object... args) {
        return Logging.log(INFO, tag, msg, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int warn(String tag, String msg) {
        return Logging.log(WARN, tag, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int warnFormatted(String tag, String msg, Object... args) {
        return Logging.log(WARN, tag, msg, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int error(String tag, String msg) {
        return Logging.log(ERROR, tag, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int errorFormatted(String tag, String msg, Object... args) {
        return Logging.log(ERROR, tag, msg, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int wtf(String tag, String msg) {
        return Logging.log(ASSERT, tag, msg, (Throwable) null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static int wtf(String tag, String msg, Object... args) {
        return Logging.log(ASSERT, tag, msg, args);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    private static int log(int level, String tag, String msg, Object[] formatArgs) {
        Throwable throwable;

        // With no arguments the message is not formatted, so a literal '%' in it is kept as is.
        if (formatArgs == null || formatArgs.length == 0) {
            return Logging.log(level, tag, msg, (Throwable) null);
        }

        int size = formatArgs.length;
        // A Throwable in the last slot is treated as the throwable, not as a format argument: args
        // ["id", e] leave formatArgs ["id"] with size 1. Args [e] alone give size 0, and the
        // message goes out unformatted. size is at least 1 here because the empty case returned
        // above.
        if (formatArgs[size - 1] instanceof Throwable) {
            throwable = (Throwable) formatArgs[size - 1];
            --size;
            Object[] newFormatArgs = new Object[size];
            System.arraycopy(formatArgs, 0, newFormatArgs, 0, size);
            formatArgs = newFormatArgs;
        } else {
            throwable = null;
        }

        return (size == 0) ? Logging.log(level, tag, msg, throwable) :
                Logging.log(level, tag, msg, formatArgs, throwable);
    }

    private static int log(int level, String tag, String msg, Object[] formatArgs,
                           Throwable throwable) {
        // Formatting is tried only when '%' appears, and msg must be non-null or contains throws.
        // A message like "50%" with args [7] throws IllegalFormatException and falls through to
        // appending.
        if (msg.contains("%")) {
            try {
                return Logging.log(level, tag, String.format(msg, formatArgs), throwable);
            } catch (IllegalFormatException e) {
                /* could happen if msg contains a % character */
            }
        }

        // Arguments are appended with no separator: msg "count " with args [3, 4] gives "count
        // 34".
        StringBuilder builder = new StringBuilder(msg);
        for (Object arg : formatArgs) {
            builder.append(arg);
        }

        return Logging.log(level, tag, builder.toString(), throwable);
    }

    private static int log(int level, String tag, String msg, Throwable throwable) {
        return -1;
    }
}
