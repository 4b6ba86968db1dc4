package io.fenteno.ext

/**
 * Supplies the host-built screen when a presentation asks for custom content.
 */
public interface PLYCustomScreenProvider {

    /**
     * Provide the screen to display for the requested custom screen presentation.
     * @return the screen to display.
     */
    public fun onCustomScreenRequested(presentation: PLYPresentation): PLYCustomScreen
}
