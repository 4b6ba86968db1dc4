package io.fenteno.models

import io.fenteno.views.presentation.models.Action
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a Trigger
 *
 * @property actions List of actions to perform
 * @property campaignsId Associated campaigns if any
 */
@Serializable
data class PLYTrigger(
    val event: String? = null,
    val actions: List<Action> = emptyList(),
    @SerialName("campaigns") val campaignsId: List<String> = emptyList(),
)
