package io.fenteno.common

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.widget.TextView
import java.util.regex.Matcher
import java.util.regex.Pattern

object MarkdownHelper {
    fun parse(spannable: SpannableStringBuilder, view: TextView) {
        // Types run in declaration order, so LINK, then BOLD before ITALIC; BOLD strips "**" pairs
        // first and ITALIC's lookarounds avoid matching single stars of a double.
        MarkdownType.values().forEach { markdownType ->
            applyMarkdownSpan(spannable, markdownType, view)
        }
        // Escapes are removed only after all patterns ran, because the patterns rely on the
        // preceding backslash to skip escaped markers.
        removeEscapeCharacters(spannable)
    }

    internal fun applyMarkdownSpan(spannable: SpannableStringBuilder, markdownType: MarkdownType, view: TextView) {
        val pattern: Pattern = Pattern.compile(markdownType.regex)
        val matcher: Matcher = pattern.matcher(spannable)
        val markdownTagPositions = mutableListOf<Pair<Int, Int>>()

        while (matcher.find()) {

            val start = matcher.start(1)
            val end = matcher.end(1)

            if (markdownType == MarkdownType.LINK) {
                val linkText = matcher.group(1)
                val url = matcher.group(2)
                // Without LinkMovementMethod the link spans render but do not respond to taps.
                view.movementMethod = LinkMovementMethod.getInstance()
                setLinkSpan(spannable, linkText, url, start, end)

                // For "[a](u)" this removes "[" , "]" and "(u)", leaving only "a", which still
                // holds the link span set on the pre-deletion range.
                markdownTagPositions.add(matcher.start() to matcher.start() + 1)
                markdownTagPositions.add(matcher.end(1) to matcher.end(1) + 1)
                markdownTagPositions.add(matcher.start(2) - 1 to matcher.end(2) + 1)

            } else {
                val content = matcher.group(1) ?: ""
                // An empty pair like "****" is dropped entirely rather than styled, since a
                // zero-length span would show nothing.
                if (content.isBlank()) {
                    markdownTagPositions.add(matcher.start() to matcher.end())
                    continue
                }

                markdownTagPositions.add(matcher.start() to matcher.start() + markdownType.tagLength)
                markdownTagPositions.add(matcher.end() - markdownType.tagLength to matcher.end())

                when (markdownType) {
                    MarkdownType.BOLD -> {
                        spannable.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    MarkdownType.ITALIC -> {
                        spannable.setSpan(StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    MarkdownType.STRIKETHROUGH -> {
                        spannable.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> {}
                }
            }

        }

        // Tags are deleted from last to first so each earlier recorded range keeps valid indices;
        // deleting in match order would shift every later range left.
        markdownTagPositions.asReversed().forEach { (start, end) ->
            spannable.delete(start, end)
        }
    }

    internal fun removeEscapeCharacters(spannable: SpannableStringBuilder) {
        var i = 0
        while (i < spannable.length) {
            if (spannable[i] == '\\') {
                // Vérifie si le prochain caractère est aussi un backslash
                if (i + 1 < spannable.length && spannable[i + 1] == '\\') {
                    // Le backslash est destiné à s'échapper lui-même; on le supprime
                    spannable.delete(i, i + 1)
                    // On passe le backslash conservé pour qu'il n'échappe pas le caractère suivant
                    i++
                } else if (i + 1 < spannable.length && isMarkdownChar(spannable[i + 1])) {
                    // Supprime le backslash si le prochain caractère est un caractère Markdown
                    spannable.delete(i, i + 1)
                    // Pas besoin d'ajuster i ici car la longueur de spannable diminue mais i doit rester le même pour vérifier le nouvel élément à cette position
                } else {
                    // Pas de caractère Markdown suivant; passe au caractère suivant
                    i++
                }
            } else {
                // Pas de backslash encontré; passe au caractère suivant
                i++
            }
        }
    }

    internal fun setLinkSpan(spannable: SpannableStringBuilder, linkText: String, url: String, start: Int, end: Int) {
        // The span covers the link text alone; its brackets and the URL are deleted afterwards.
        spannable.setSpan(URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // The characters the MarkdownType patterns treat as markers.
    internal fun isMarkdownChar(c: Char): Boolean = c in "*~[]()"

}
