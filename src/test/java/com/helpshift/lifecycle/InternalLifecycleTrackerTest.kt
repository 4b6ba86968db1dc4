/*
 * Drives activities through their lifecycle under Robolectric. It checks that the shared lifecycle
 * tracker keeps the plugin API's foreground state and current activity in step. The tracker is
 * registered before any activity starts. The API observer is attached after one activity is
 * already resumed, so it starts from the tracker's current state. Two activities overlap, one is
 * rotated, and both stop, which must yield exactly two foreground events and one background event.
 */
package com.helpshift.lifecycle

import android.app.Activity
import android.content.res.Configuration
import com.helpshift.CommonPluginEventAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InternalLifecycleTrackerTest {

    @Test
    fun activityStartsAndStopsMoveTheAppBetweenForegroundAndBackground() {
        // The tracker is a singleton. Registering it first lets it count the start and stop of
        // every activity built below.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(InternalLifecycleTracker.getInstance())
        val first = Robolectric.buildActivity(Activity::class.java).setup()

        val events = mutableListOf<String>()
        val api = object : CommonPluginEventAPI() {
            // Each override keeps the base behaviour and only records the call after it.
            override fun notifyForeground(activity: Activity?) = super.notifyForeground(activity).also { events += "foreground" }
            override fun notifyBackground(activity: Activity?) = super.notifyBackground(activity).also { events += "background" }
        }
        // Added late, the observer is told the current state at once.
        api.init()
        assertTrue(api.shouldCallFirstForegroundEvent())
        assertSame(first.get(), api.currentActivity)

        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(second.get(), api.currentActivity)
        // The second activity is still started, so stopping the first must not leave the
        // foreground.
        first.pause().stop()
        assertTrue(api.shouldCallFirstForegroundEvent())

        // A rotation stops and restarts the screen without leaving the foreground.
        val rotated = Configuration(second.get().resources.configuration)
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE
        second.configurationChange(rotated)
        assertTrue(api.shouldCallFirstForegroundEvent())
        assertSame(second.get(), api.currentActivity)

        // Stopping the last started activity is the only move to the background here, so the
        // current activity becomes null.
        second.pause().stop()
        assertFalse(api.shouldCallFirstForegroundEvent())
        assertNull(api.currentActivity)

        second.start().resume()
        assertTrue(api.shouldCallFirstForegroundEvent())
        assertSame(second.get(), api.currentActivity)
        // init reports the foreground once, the last stop reports the background once, and the
        // restart reports the foreground again. The overlap and the rotation add no events.
        assertEquals(listOf("foreground", "background", "foreground"), events)
    }
}
