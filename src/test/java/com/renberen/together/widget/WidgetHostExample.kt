package com.renberen.together.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the launcher for both widgets: adds each through the app-widget manager, updates it
 * through its manifest-declared receiver, and prints the tasks queued for the JS renderer.
 * Not a test; README.md gives the command that runs it.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetHostExample {

    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        // This must run before any update: it installs the test WorkManager, so every task a
        // receiver enqueues lands in the returned list.
        val tasks = recordWidgetTasks(application)
        val manager = AppWidgetManager.getInstance(application)
        for (widget in listOf(Lovbirdz::class.java, LovbirdzAlt::class.java)) {
            // Registers a widget id for this provider class, as a launcher does when the user
            // places the widget.
            val id = shadowOf(manager).createWidget(widget, com.reactnativeandroidwidget.R.layout.rn_widget)
            val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(ComponentName(application, widget))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            // Several receivers can match the update action; single keeps the one of this widget's
            // class and throws if none or more than one matches.
            shadowOf(application).getReceiversForIntent(update).single { it.javaClass == widget }.onReceive(application, update)
        }
        tasks.forEach {
            // A missing int extra prints as 0 rather than failing.
            println("${it.getString("widgetName")} #${it.getInt("widgetId", 0)} queued ${it.getString("widgetAction")}" +
                " (${it.getInt("width", 0)}x${it.getInt("height", 0)} dp)")
        }
    }
}
