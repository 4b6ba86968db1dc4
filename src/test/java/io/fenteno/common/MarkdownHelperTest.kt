/*
 * Checks that MarkdownHelper rewrites a text buffer in place. The markers for links, bold, italic
 * and strikethrough are removed, and each is replaced by a span over the text it wrapped. The view
 * gets a link movement method, so links can be tapped. Escaped markers stay as literal characters,
 * and empty marker pairs vanish.
 */
package io.fenteno.common

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkdownHelperTest {
    private val view = TextView(RuntimeEnvironment.getApplication())

    /**
     * parse changes the builder it is given, so the same builder is returned to read the result.
     */
    private fun parse(markdown: String) = SpannableStringBuilder(markdown).also { MarkdownHelper.parse(it, view) }

    // Each span as "kind:covered text".
    private fun spans(text: SpannableStringBuilder) = text.getSpans(0, text.length, Any::class.java).map { span ->
        val kind = when (span) {
            is URLSpan -> "link(${span.url})"
            is StyleSpan -> "style${span.style}"
            is StrikethroughSpan -> "strike"
            else -> span.javaClass.simpleName
        }
        "$kind:${text.substring(text.getSpanStart(span), text.getSpanEnd(span))}"
    }

    @Test
    fun linksBoldItalicAndStrikethroughBecomeSpans() {
        val text = parse("Read [the terms](https://example.com/terms) **now**, *then* ~~never~~ [**ok**](u)")

        // Only the markers are removed. The link label keeps its text, and the link target is held
        // by the span.
        assertEquals("Read the terms now, then never ok", text.toString())
        // The expected list groups spans by kind rather than by their place in the text, with
        // links first. The label ok carries both a link span and a bold span.
        assertEquals(
            listOf("link(https://example.com/terms):the terms", "link(u):ok", "style1:now", "style1:ok", "style2:then", "strike:never"),
            spans(text)
        )
        assertTrue(view.movementMethod is LinkMovementMethod)
    }

    @Test
    fun escapedMarkersStayAsTextAndEmptyPairsAreDropped() {
        // A backslash before a marker keeps the marker as text and is itself dropped. A doubled
        // backslash leaves one backslash, and a backslash before an ordinary letter stays as
        // written.
        val escaped = parse("""\*\*not bold\*\* \[x\] a\\b C:\dir *a\*b*""")
        assertEquals("""**not bold** [x] a\b C:\dir a*b""", escaped.toString())
        // The escaped star inside the italic pair does not close it, so the italic span covers
        // a*b.
        assertEquals(listOf("style2:a*b"), spans(escaped))

        val empty = parse("a****b ~~~~c")
        // Four stars or four tildes form an empty pair, which is removed without leaving a span.
        assertEquals("ab c", empty.toString())
        assertEquals(emptyList<String>(), spans(empty))
    }
}
