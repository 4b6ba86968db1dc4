/*
 * Enumerates three selection modes, each serialized under its own lowercase JSON name.
 */
package io.fenteno.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SelectType {
    @SerialName("radio")
    RADIO,
    @SerialName("unique")
    UNIQUE,
    @SerialName("multiple")
    MULTIPLE
}
