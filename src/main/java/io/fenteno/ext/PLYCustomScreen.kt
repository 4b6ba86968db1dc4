/*
 * Wraps a custom screen as either an AndroidX Fragment or a plain View.
 */
package io.fenteno.ext

public sealed class PLYCustomScreen {
    public data class Fragment(val fragment: androidx.fragment.app.Fragment): PLYCustomScreen()

    public data class View(val view: android.view.View): PLYCustomScreen()
}
