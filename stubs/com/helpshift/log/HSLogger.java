package com.helpshift.log;

import android.util.Log;

/**
 * Stand-in for the static logger of Helpshift's Android SDK, which the registries here don't
 * serve: error messages go to Android's log.
 */
public class HSLogger {

    private HSLogger() {
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
