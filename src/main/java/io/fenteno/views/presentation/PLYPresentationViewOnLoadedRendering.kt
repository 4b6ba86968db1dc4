/*
 * Finishes showing a presentation after its content renders: on the first call it logs the render
 * time, starts the header button actions, requests insets, updates the flow manager, sends the
 * viewed event and fires the loaded callback. Every call, repeated ones included, hides the
 * progress indicator and shows the content.
 */
package io.fenteno.views.presentation

import android.view.View
import androidx.core.view.ViewCompat
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYEventManager
import io.fenteno.views.flows.PLYFlowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PLYPresentationView.onLoadedRendering(scope: CoroutineScope) {
    // isLoaded guards the one-time work, so a repeat call goes straight to the visibility changes
    // below.
    if (isLoaded != true) {
        val rendered = renderingTime.elapsedNow()
        PLYLogger.internalLog("Rendering duration: $rendered for ${model.presentation?.vendorId ?: "unknown"}")

        model.presentation?.headerButton()?.let {
            // Launched on the given scope so this function does not wait for the header actions to
            // finish.
            scope.launch {
                displayHeaderButton(it)
            }
        }

        ViewCompat.requestApplyInsets(this)

        val presentation = model.presentation
        if (presentation != null) {
            if (presentation.flow != null) {
                val plyPresentation = presentation.toPublic()
                PLYFlowManager.update(plyPresentation)
                // Only when no flow step is queued is the presentation reported as loaded and its
                // flow as displayed.
                if (PLYFlowManager.queue.isEmpty()) {
                    PLYFlowManager.notifyPresentationLoaded(plyPresentation)
                    PLYFlowManager.flowDisplayed(plyPresentation.flow)
                }
            } else {
                PLYFlowManager.pause()
            }
        }

        // The viewed event is not sent again when the view is only rebuilt for an orientation change
        if (PLYPresentationViewController.isChangingOrientation == false) {
            val launched = launchedTime.elapsedNow()

            PLYEventManager.newEvent(
                PLYEvent.PresentationViewed(
                    model.presentation?.requestDuration,
                    launched,
                    rendered,
                    model.viewProperties?.displayMethod,
                    model.presentation?.toPublic(),
                    null
                )
            )
            PLYPresentationViewController.isChangingOrientation = false
        }

        callbackPaywallLoaded?.invoke(true)
        // Clearing the callback after invoking it means it fires at most once.
        callbackPaywallLoaded = null
        isLoaded = true
    }
    contentLoadingProgress.visibility = View.GONE
    contentLayout.visibility = View.VISIBLE
    PLYLogger.internalLog("Launched duration: ${launchedTime.elapsedNow()}")
}
