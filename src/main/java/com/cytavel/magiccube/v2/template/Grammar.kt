package com.cytavel.magiccube.v2.template

/**
 * DSL template grammar. "${...}" marks an expression; its inside is either a data path
 * ("item.title", "list[0].name") or a JavaScript expression over such paths.
 */
object Grammar {

    private val PATH = Regex("[A-Za-z_$][\\w$]*(?:\\.[\\w$]+|\\[\\d+])*")
    private val WHOLE = Regex("^\\$\\{([^{}]*)}$")
    val TEMPLATE = Regex("\\$\\{([^{}]*)}")
    private val KEYWORDS = setOf("true", "false", "null", "undefined", "typeof", "instanceof", "new", "in", "NaN", "Infinity")
    private val BOOLEAN_OPERATORS = listOf("==", "!=", ">", "<", "&&", "||", "!")

    /**
     * Drops the surrounding "${" and "}" (and blanks) of a single template.
     */
    fun normalize(expression: String): String {
        val text = expression.trim()
        return WHOLE.find(text)?.groupValues?.get(1)?.trim() ?: text
    }

    /**
     * True for a data path, with or without the template marks.
     */
    fun isValid(expression: String): Boolean = PATH.matches(normalize(expression))

    fun hasTemplate(text: String?): Boolean = text != null && TEMPLATE.containsMatchIn(text)

    /**
     * True when the whole text is one template.
     */
    fun isWholeTemplate(text: String): Boolean = WHOLE.matches(text.trim())

    fun extractExpression(script: String): String = normalize(script)

    /**
     * A single template whose expression compares or combines values outside string literals,
     * e.g. "${item.count > 0}" or "${!a.hidden}"; arrows (=>) do not count.
     */
    fun isBooleanExpression(script: String): Boolean {
        if (!isWholeTemplate(script)) return false
        val code = stripStrings(normalize(script)).replace("=>", " ")
        return BOOLEAN_OPERATORS.any { code.contains(it) }
    }

    /**
     * Replaces each data path of a JavaScript expression by what [transform] gives; a null
     * keeps the path. String literals, keywords, members after "." and function names are left.
     */
    fun replacePaths(expression: String, transform: (String) -> String?): String {
        val out = StringBuilder()
        var i = 0
        while (i < expression.length) {
            val c = expression[i]
            if (c == '\'' || c == '"') {
                val end = closingQuote(expression, i)
                out.append(expression, i, end)
                i = end
                continue
            }
            val prev = if (i > 0) expression[i - 1] else ' '
            val match = if (prev == '.' || prev.isLetterOrDigit() || prev == '_' || prev == '$') null
            else PATH.find(expression, i)?.takeIf { it.range.first == i }
            if (match == null) {
                out.append(c)
                i++
                continue
            }
            val path = match.value
            val next = expression.substring(match.range.last + 1).trimStart().firstOrNull()
            val replacement = if (path in KEYWORDS || next == '(') null else transform(path)
            out.append(replacement ?: path)
            i = match.range.last + 1
        }
        return out.toString()
    }

    private fun closingQuote(text: String, start: Int): Int {
        var i = start + 1
        while (i < text.length) {
            if (text[i] == '\\') i++ else if (text[i] == text[start]) return i + 1
            i++
        }
        return text.length
    }

    private fun stripStrings(code: String): String {
        val out = StringBuilder()
        var i = 0
        while (i < code.length) {
            if (code[i] == '\'' || code[i] == '"') i = closingQuote(code, i) else out.append(code[i++])
        }
        return out.toString()
    }
}
