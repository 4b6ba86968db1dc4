/*
 * Sends log calls to a static logger set by initLogger. Until a logger is set, every call is
 * dropped, and getStackTrace returns an empty string.
 */
package com.helpshift.log;

public class HSPreInstallLogger {
    private static ILogger logger;

    private HSPreInstallLogger() {

    }

    public static void initLogger(ILogger logger) {
        HSPreInstallLogger.logger = logger;
    }

    /**
     * The two-argument forms pass a null Throwable to the three-argument forms.
     */
    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        // Calls made before initLogger are dropped, not buffered.
        if (logger == null) {
            return;
        }
        logger.d(tag, msg, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (logger == null) {
            return;
        }
        logger.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (logger == null) {
            return;
        }
        logger.e(tag, msg, throwable);
    }

    public static String getStackTrace(Throwable throwable) {
        if(logger == null) {
            return "";
        }
        return logger.getStackTrace(throwable);
    }
}
