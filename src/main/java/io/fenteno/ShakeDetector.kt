/*
 * Declares start, stop and onShake hooks whose bodies are empty; the context is not kept.
 */
package io.fenteno

import android.content.Context

class ShakeDetector(context: Context) {

    fun start() {}

    fun stop() {}

    fun onShake() {}
}
