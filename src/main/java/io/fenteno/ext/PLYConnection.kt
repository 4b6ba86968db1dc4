/*
 * Connection model that can be read from JSON and passed between Android components as a
 * Parcelable.
 */
package io.fenteno.ext

import android.os.Parcelable
import io.fenteno.views.presentation.models.Action
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a JSON key is absent, the id is null, default is false and actions is empty.
 */
@Parcelize
@Serializable
data class PLYConnection(
    @SerialName(value = "vendor_id") val id: String? = null,
    @SerialName("default") val default: Boolean = false,
    val actions: List<Action> = emptyList(),
) : Parcelable
