package io.fenteno.views.flows

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.fenteno.ext.PLYCustomScreen
import io.fenteno.ext.PLYCustomScreenProvider
import io.fenteno.ext.PLYPresentation

object PLYFlowManager {

    /**
     * Set by the host app; without it, client screens stay empty.
     */
    var customScreenProvider: PLYCustomScreenProvider? = null

    /**
     * Puts the host's screen for a client presentation into the container with this id, which
     * lies in a flow screen nested in the listener fragment or shown beside it.
     */
    fun requestCustomScreen(containerId: Int, presentation: PLYPresentation, listener: PLYFlowListener?) {
        // Only a Fragment listener works. Any other listener, or null, makes this a no-op.
        val host = listener as? Fragment ?: return
        // The provider is asked before the container is searched, so it is called even when no
        // container is found.
        val screen = customScreenProvider?.onCustomScreenRequested(presentation) ?: return
        // The flow screen asking for it holds the container; of several, the newest one asks.
        val owner = listOf(host.childFragmentManager, host.parentFragmentManager).firstNotNullOfOrNull { manager ->
            manager.fragments.lastOrNull { it.view?.findViewById<View>(containerId) != null }
        } ?: return
        // A fragment replaces whatever the container holds and lives in the owner's child manager.
        // A view is added beside the container's current children.
        when (screen) {
            is PLYCustomScreen.Fragment -> owner.childFragmentManager.beginTransaction()
                .replace(containerId, screen.fragment)
                .commit()
            is PLYCustomScreen.View -> owner.requireView().findViewById<ViewGroup>(containerId).addView(screen.view)
        }
    }
}
