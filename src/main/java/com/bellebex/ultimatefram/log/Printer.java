package com.bellebex.ultimatefram.log;

/**
 * Contract behind UltimateLogger, which forwards every call to one shared LoggerPrinter instance.
 */
public interface Printer {

    /**
     * A custom Log method which creates an internal {@code Logger} object
     * that proxy logs to the log adapters.New instance every log call.
     *
     * @param tag         Custom tag for the current logging.
     * @param methodCount the log depth.
     */
    Printer t(String tag, int methodCount);

    /**
     * Verbose
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    void v(String msg, Object... addArgs);

    /**
     * Debug
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    void d(String msg, Object... addArgs);

    /**
     * Information
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    void i(String msg, Object... addArgs);

    /**
     * Warning
     *
     * @param msg     messages
     * @param addArgs format parameters
     */
    void w(String msg, Object... addArgs);

    /**
     * Error
     *
     * @param msg messages
     */
    void e(String msg, Object... addArgs);

    /**
     * Error
     *
     * @param tr      an exception to log
     * @param msg     messages
     * @param addArgs format parameters
     */
    void e(Throwable tr, String msg, Object... addArgs);

    /**
     * WTF
     * <p>
     * Used for situations that should never ever happen (or this is marvelous).
     *
     * @param msg messages
     */
    void wtf(String msg, Object... addArgs);

    /**
     * Formats the given {@code json} string and prints it.
     *
     * @param jsonContent The JSON string to print.
     */
    void json(String jsonContent);

    /**
     * Formats the given {@code XML} string and prints it.
     *
     * @param xmlContent THe XML string to print.
     */
    void xml(String xmlContent);
}
