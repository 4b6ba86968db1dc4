/*
 * When the view is destroyed, reports the last presentation as a session start; if the view is
 * still attached, it restores the controller state, setting up focus first on TV devices.
 */
package io.fenteno.views.presentation

import io.fenteno.common.getDeviceType
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.models.PLYInternalPresentation

internal suspend fun PLYPresentationView.onViewDestroyed(lastPresentation: PLYInternalPresentation, lastProperties: PresentationProperties) {
    PLYPresentationManager.sessionStarted(lastPresentation.toPublic())
    if (context.getDeviceType() == "TV" && isAttachedToWindow) {
        PLYPresentationViewController.setupFocus(lastProperties)
    }
    if (isAttachedToWindow) PLYPresentationViewController.restoreState(lastProperties)
}
