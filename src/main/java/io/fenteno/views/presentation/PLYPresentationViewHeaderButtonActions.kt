/*
 * Starts each of the header button's actions in list order, passing null and the model's
 * properties.
 */
package io.fenteno.views.presentation

import io.fenteno.common.start
import io.fenteno.models.HeaderButton

internal suspend fun PLYPresentationView.displayHeaderButton(headerButton: HeaderButton) {
    headerButton.actions().forEach { action ->
        action.start(null, model.properties())
    }
}
