package com.helpshift.util;

/**
 * Stand-in for the string helper of Helpshift's Android SDK, which the registries here don't
 * serve.
 */
public class Utils {

    private Utils() {
    }

    /**
     * True for null and for a string of blanks only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
