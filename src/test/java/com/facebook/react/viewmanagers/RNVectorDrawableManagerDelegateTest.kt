/*
 * Checks that the vector drawable view manager turns a props map into image view state. Creating a
 * view applies the scale type, drawable, tint and opacity at once. A later update with null values
 * puts the scale type and the tint back to their defaults.
 */
package com.facebook.react.viewmanagers

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.klarna.vectordrawable.VectorDrawableManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RNVectorDrawableManagerDelegateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val reactContext = BridgeReactContext(context)
    private val manager = VectorDrawableManager(reactContext)

    /**
     * JavaOnlyMap.of takes alternating keys and values, so the arguments pair up as key, value,
     * key, value.
     */
    private fun props(vararg keysAndValues: Any?) = ReactStylesDiffMap(JavaOnlyMap.of(*keysAndValues))

    @Test
    fun propsReachTheManagersSettersOrTheBaseDelegate() {
        val view = manager.createView(1, ThemedReactContext(reactContext, context), props(
            "resizeMode", "contain",
            "resourceName", "lovbirdz_preview",
            "tintColor", Color.RED.toDouble(),
            "opacity", 0.5
        ), null, null)

        // A resizeMode of contain is expected to map to FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.scaleType)
        // The drawable is checked through the colour of its top-left pixel, which must match the
        // named resource.
        assertEquals(0xFFE91E63.toInt(), (view.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
        // The tint crosses the bridge as a double. The view must end up with an SRC_IN filter of
        // that colour.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.colorFilter)
        assertEquals(0.5f, view.alpha)

        // Null values in an update clear those props: the scale type falls back to CENTER_CROP,
        // and the tint filter is removed.
        manager.updateProperties(view, props("resizeMode", null, "tintColor", null))

        assertEquals(ImageView.ScaleType.CENTER_CROP, view.scaleType)
        assertNull(view.colorFilter)
    }
}
