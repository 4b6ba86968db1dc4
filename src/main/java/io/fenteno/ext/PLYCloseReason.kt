package io.fenteno.ext

/**
 * Reason for closing a presentation.
 */
public enum class PLYCloseReason(public val value: String) {
    /**
     * The value string, not the enum name, is the exposed identifier.
     */
    BUTTON("button"),
    BACK_SYSTEM("back_system"),
    PROGRAMMATIC("programmatic"),
}
