package com.bellebex.ultimatefram.log;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * Static facade over one Printer. Every output method does nothing unless
 * UltimateApplication.isDebug() is true. The t overloads are not gated and always return the
 * printer's result.
 */
public final class UltimateLogger {

    private UltimateLogger() {
    }

    {
        UltimateUtils.isInitInApp(UltimateApplication.getAppInstance());
    }

    /**
     * Created once when the class loads and shared by all callers and threads.
     */
    private static final Printer printer = new LoggerPrinter();

    /**
     * A custom Log method which creates an internal {@code Logger} object
     * that proxy logs to the log adapters.New instance every log call.
     *
     * @param tag Custom tag for the current logging.
     */
    public static Printer t(String tag) {
        // The depth is read from LogSettings at each call, so a later setMethodCount takes effect
        // without rebuilding anything.
        return printer.t(tag, LogSettings.getSettings().getMethodCount());
    }

    /**
     * You can change the default log depth,set the call method that runs internally.
     *
     * @param methodCount the log depth.
     */
    public static Printer t(int methodCount) {
        // Passes a null tag; only the depth is chosen by the caller.
        return printer.t(null, methodCount);
    }

    /**
     * 指定调用栈的深度
     */
    public static Printer t(String tag, int methodCount) {
        return printer.t(tag, methodCount);
    }

    /**
     * Debug
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void d(String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            printer.d(msg, addArgs);
        }
    }

    /**
     * Error
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void e(String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            // Routed through the Throwable overload with null, so both error entry points share
            // one implementation.
            printer.e(null, msg, addArgs);
        }
    }

    /**
     * Error
     *
     * @param tr      an exception to log
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void e(Throwable tr, String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            printer.e(tr, msg, addArgs);
        }
    }

    /**
     * Information
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void i(String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            printer.i(msg, addArgs);
        }
    }

    /**
     * Verbose
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void v(String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            printer.v(msg, addArgs);
        }
    }

    /**
     * Warning
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void w(String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            printer.w(msg, addArgs);
        }
    }

    /**
     * WTF
     * <p>
     * Used for situations that should never ever happen (or this is marvelous).
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    public static void wtf(String msg, Object... addArgs) {
        if (UltimateApplication.isDebug()) {
            printer.wtf(msg, addArgs);
        }
    }

    /**
     * Formats the given {@code json} string and prints it.
     *
     * @param jsonContent The JSON string to print.
     */
    public static void json(String jsonContent) {
        // The debug check happens before the content is handed over, so release builds never
        // format JSON or XML.
        if (UltimateApplication.isDebug()) {
            printer.json(jsonContent);
        }
    }

    /**
     * Formats the given {@code XML} string and prints it.
     *
     * @param xmlContent THe XML string to print.
     */
    public static void xml(String xmlContent) {
        if (UltimateApplication.isDebug()) {
            printer.xml(xmlContent);
        }
    }

}
