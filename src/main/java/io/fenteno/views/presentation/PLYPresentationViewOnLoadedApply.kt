/*
 * Has the controller apply the selection for the default presentation vendor id (null without a
 * presentation), then logs the time since launch.
 */
package io.fenteno.views.presentation

import io.fenteno.ext.PLYLogger

internal suspend fun PLYPresentationView.applySelectedAfterLoad() {
    PLYPresentationViewController.applySelectedForPresentation(null, model.presentation?.defaultPresentationVendorId)
    PLYLogger.internalLog("Finished apply selected for Presentation after ${launchedTime.elapsedNow()}")
}
