package io.fenteno.ext

/**
 * CLIENT presentations are screens the host app supplies through [PLYCustomScreenProvider].
 */
public enum class PLYPresentationType {
    /**
     * NORMAL is the default type of a PLYPresentation.
     */
    NORMAL,
    CLIENT,
}
