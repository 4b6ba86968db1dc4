/*
 * Gives each Markdown style a regex whose group 1 is the inner text, plus the length of its
 * marker; the lookbehinds skip markers escaped with a backslash.
 */
package io.fenteno.common

enum class MarkdownType(val regex: String, val tagLength: Int) {
    LINK("""\[([^\]]*)\]\(([^)]*)\)""", 0),
    BOLD("""(?<!\\)\*\*(.*?)\*\*""", 2),
    ITALIC("""(?<!\\)\*(?!\*)((?:\\\*|[^*])*)\*(?!\*)""", 1),
    STRIKETHROUGH("""(?<!\\)~~(.*?)~~""", 2),
}
