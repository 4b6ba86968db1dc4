/*
 * Checks that the static pre-install logger drops every message, and returns an empty stack trace,
 * until a logger is installed. After that, each level and its throwable are forwarded unchanged.
 */
package com.helpshift.log

import org.junit.Assert.assertEquals
import org.junit.Test

class HSPreInstallLoggerTest {

    @Test
    fun messagesAreDroppedUntilALoggerIsSetThenForwarded() {
        val received = mutableListOf<String>()
        val logger = object : ILogger {
            // Each entry records the level, tag, message and the throwable's message, so a call
            // without a throwable shows as null.
            override fun d(tag: String, msg: String, throwable: Throwable?) { received += "d $tag $msg ${throwable?.message}" }
            override fun w(tag: String, msg: String, throwable: Throwable?) { received += "w $tag $msg ${throwable?.message}" }
            override fun e(tag: String, msg: String, throwable: Throwable?) { received += "e $tag $msg ${throwable?.message}" }
            override fun getStackTrace(throwable: Throwable) = "trace of ${throwable.message}"
        }
        val error = IllegalStateException("boom")

        HSPreInstallLogger.d("Tag", "dropped")
        HSPreInstallLogger.e("Tag", "dropped", error)
        // Without a logger, asking for a stack trace gives the empty string instead of a failure.
        assertEquals("", HSPreInstallLogger.getStackTrace(error))

        HSPreInstallLogger.initLogger(logger)
        HSPreInstallLogger.d("Tag", "one")
        HSPreInstallLogger.w("Tag", "two")
        // Calls made without a throwable reach the logger with null in its place.
        HSPreInstallLogger.e("Tag", "three")
        HSPreInstallLogger.e("Tag", "four", error)

        assertEquals(listOf("d Tag one null", "w Tag two null", "e Tag three null", "e Tag four boom"), received)
        assertEquals("trace of boom", HSPreInstallLogger.getStackTrace(error))
    }
}
