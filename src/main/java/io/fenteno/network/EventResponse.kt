/*
 * Server reply listing the events it did not acknowledge. Snake_case JSON keys map to the fields,
 * which default to 0 and an empty list when the key is absent.
 */
package io.fenteno.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventResponse (
    @SerialName("unacknowledged_events_count")
    val unacknowledgedEventsCount: Int = 0,
    @SerialName("unacknowledged_events")
    val unacknowledgedEvents: List<UnacknowledgedEvent> = emptyList()
)
