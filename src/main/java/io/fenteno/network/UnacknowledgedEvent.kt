/*
 * One event the server did not acknowledge, identified by its eventId.
 */
package io.fenteno.network

import kotlinx.serialization.Serializable

@Serializable
data class UnacknowledgedEvent (
    val eventId: String
)
