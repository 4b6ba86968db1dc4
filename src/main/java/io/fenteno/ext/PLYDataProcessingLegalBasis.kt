/*
 * Serializable enum that marks a legal basis as optional or essential.
 */
package io.fenteno.ext

import kotlinx.serialization.Serializable

@Serializable
public enum class PLYDataProcessingLegalBasis {
    OPTIONAL,
    ESSENTIAL
}
