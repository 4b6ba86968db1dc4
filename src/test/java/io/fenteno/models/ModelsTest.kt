/*
 * Checks the wire forms of several models. Provider names are parsed without regard to case, and
 * enums are encoded under their JSON names. Missing keys take their defaults on decode. Safe-area
 * bit flags are tested with the contains infix.
 */
package io.fenteno.models

import io.fenteno.ext.PLYCloseReason
import io.fenteno.network.EventResponse
import io.fenteno.network.UnacknowledgedEvent
import io.fenteno.views.presentation.models.Colors
import io.fenteno.views.presentation.models.PLYTransition
import io.fenteno.views.presentation.models.PLYTransitionType
import io.fenteno.views.presentation.models.SAFE_AREA_BOTH
import io.fenteno.views.presentation.models.SAFE_AREA_BOTTOM
import io.fenteno.views.presentation.models.SAFE_AREA_NONE
import io.fenteno.views.presentation.models.SAFE_AREA_TOP
import io.fenteno.views.presentation.models.contains
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest {

    @Test
    fun webCheckoutProvidersAreParsedByNameAndOnlyStripeIsSupported() {
        // Parsing ignores case, and an unknown name or null both give OTHER.
        assertEquals(
            listOf(PLYWebCheckoutProvider.STRIPE, PLYWebCheckoutProvider.STRIPE, PLYWebCheckoutProvider.OTHER, PLYWebCheckoutProvider.OTHER),
            listOf("stripe", "STRIPE", "paddle", null).map { PLYWebCheckoutProvider.fromString(it) }
        )
        // Only the matched provider counts as supported, and OTHER does not.
        assertTrue(PLYWebCheckoutProvider.STRIPE.isSupported())
        assertFalse(PLYWebCheckoutProvider.OTHER.isSupported())
    }

    @Test
    fun enumsTravelUnderTheirWireNames() {
        // SelectType encodes its entries in declaration order under lower-case names.
        assertEquals("""["radio","unique","multiple"]""", Json.encodeToString(SelectType.entries.toList()))
        // The JSON names are written in snake case and differ from the Kotlin constant names.
        assertEquals(
            """["full_screen","push","modal","drawer","popin","inline_paywall"]""",
            Json.encodeToString(PLYTransitionType.entries.toList())
        )
        // PLYCloseReason is checked through its value property rather than through a serializer.
        assertEquals(listOf("button", "back_system", "programmatic"), PLYCloseReason.entries.map { it.value })
    }

    @Test
    fun missingKeysTakeTheirDefaults() {
        // An empty object decodes to a count of 0 and an empty list, so both keys may be left out.
        assertEquals(EventResponse(0, emptyList()), Json.decodeFromString<EventResponse>("{}"))
        assertEquals(
            EventResponse(1, listOf(UnacknowledgedEvent("e1"))),
            Json.decodeFromString<EventResponse>("""{"unacknowledged_events_count":1,"unacknowledged_events":[{"eventId":"e1"}]}""")
        )
        // With no keys, a transition is full screen, has no height and no colours, and is
        // dismissible.
        assertEquals(PLYTransition(PLYTransitionType.FULLSCREEN, null, null, true), Json.decodeFromString<PLYTransition>("{}"))
        assertEquals(
            PLYTransition(PLYTransitionType.DRAWER, 0.4f, Colors("#FFFFFF", "#000000"), false),
            Json.decodeFromString<PLYTransition>(
                """{"type":"drawer","height_percentage":0.4,"background_colors":{"light":"#FFFFFF","dark":"#000000"},"dismissible":false}"""
            )
        )
    }

    @Test
    fun safeAreaFlagsContainTheirBits() {
        // contains is a bit test, so BOTH holds both TOP and BOTTOM.
        assertTrue(SAFE_AREA_BOTH contains SAFE_AREA_TOP)
        assertTrue(SAFE_AREA_BOTH contains SAFE_AREA_BOTTOM)
        assertFalse(SAFE_AREA_TOP contains SAFE_AREA_BOTTOM)
        assertFalse(SAFE_AREA_NONE contains SAFE_AREA_TOP)
        // NONE has no bits, so it counts as contained in TOP while containing nothing itself.
        assertTrue(SAFE_AREA_TOP contains SAFE_AREA_NONE)
    }
}
