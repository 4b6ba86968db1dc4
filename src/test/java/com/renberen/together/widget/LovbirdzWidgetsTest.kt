/*
 * Plays the launcher for both widget providers and checks that an update broadcast queues a widget
 * task. Each task carries the widget's name, id, action and size. recordWidgetTasks replaces the
 * work queue, so each task's input is recorded as soon as it is queued. Each widget is bound,
 * given size options and updated twice. The first update must be queued as an addition and the
 * second as an update, and the sizes must also be saved in shared preferences.
 */
package com.renberen.together.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.os.bundleOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LovbirdzWidgetsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)

    /**
     * Set up as a field, so the test work manager is in place before any broadcast queues work.
     */
    private val queued = recordWidgetTasks(context)

    @Test
    fun launcherUpdatesQueueTheWidgetTaskUnderTheWidgetsName() {
        // The shadow manager refuses to bind widgets unless this is allowed.
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        listOf(Lovbirdz::class.java to 7, LovbirdzAlt::class.java to 8).forEach { (widget, id) ->
            val provider = ComponentName(context, widget)
            manager.bindAppWidgetIdIfAllowed(id, provider)
            // The task's width comes from the minimum-width option and its height from the
            // maximum-height option, so they arrive as 180 and 110.
            manager.updateAppWidgetOptions(id, bundleOf(
                AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH to 180,
                AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to 110
            ))
            val info = context.packageManager.getReceiverInfo(provider, PackageManager.GET_META_DATA)
            // The receiver must carry the app-widget provider metadata in the manifest.
            assertNotNull(info.loadXmlMetaData(context.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
            val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            // Robolectric hands a broadcast to every matching receiver, so the update goes to the
            // manifest-declared receiver of its component, as Android sends it.
            repeat(2) {
                // The same broadcast is sent twice. For each widget, the assertions expect
                // WIDGET_ADDED the first time and WIDGET_UPDATE the second time.
                shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update)
                    .single { it.javaClass == widget }
                    .onReceive(context, update)
            }
        }

        assertEquals(
            listOf("Lovbirdz 7 WIDGET_ADDED", "Lovbirdz 7 WIDGET_UPDATE", "LovbirdzAlt 8 WIDGET_ADDED", "LovbirdzAlt 8 WIDGET_UPDATE"),
            queued.map { "${it.getString("widgetName")} ${it.getInt("widgetId", 0)} ${it.getString("widgetAction")}" }
        )
        // Every queued task carries the size given through the options, whatever its action.
        queued.forEach { assertEquals(listOf(180, 110), listOf(it.getInt("width", 0), it.getInt("height", 0))) }
        val sizes = context.getSharedPreferences("com.renberen.together.WIDGET_SIZES", Context.MODE_PRIVATE)
        // Sizes are kept per id under "<id>-width" and "<id>-height", so ids 7 and 8 each hold 180
        // by 110.
        assertEquals(listOf(180, 110, 180, 110), listOf("7-width", "7-height", "8-width", "8-height").map { sizes.getInt(it, 0) })
    }
}
