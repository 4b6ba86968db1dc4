package io.fenteno.views.presentation

import io.fenteno.ext.PLYLogger
import kotlinx.coroutines.delay

// Forces the loaded state if the view has not reported it within one second
internal suspend fun PLYPresentationView.displayTimeout() {
    delay(1000)
    // A null viewLoaded also counts as not loaded, so the timeout fires unless the view reported
    // true.
    if (viewLoaded != true) {
        PLYLogger.internalLog("Load display from timeout in ${launchedTime.elapsedNow()}")
        onLoaded()
    }
}
