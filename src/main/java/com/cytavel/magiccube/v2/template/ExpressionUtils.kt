/*
 * Classifies template value strings and strips them to their inner text, using three precompiled
 * patterns. isExpression and isMacro decide whether a value needs resolving. extractExpression
 * returns the inner path of a ${} value or a single macro. getMacroKey, toPath, isBoolean and
 * resolvePath all build on it.
 */
package com.cytavel.magiccube.v2.template

import java.util.regex.Pattern

/**
 * The template's value syntax: `${...}` is an expression the script engine evaluates (after its macros are
 * filled in), `@{path}` (or `{{path}}`) a macro read from the card's data, `js(@method(args))` a call of a
 * script method.
 */
object ExpressionUtils {
    /**
     * Anchored: the whole value, apart from surrounding spaces, must be one ${...}. The [\s\S]
     * class lets the inner text span lines.
     */
    private val EXPRESSION = Pattern.compile("^\\s*\\$\\{([\\s\\S]*)}\\s*$")
    /**
     * Braces are not allowed inside, so @{a{b}} does not match. Group 1 holds the path for the @{}
     * form and group 2 for the {{}} form.
     */
    private val MACRO = Pattern.compile("@\\{([^{}]*)}|\\{\\{([^{}]*)}}")
    /**
     * Group 1 is the dotted method name, with an optional leading @. Group 2 is the raw argument
     * text up to the last closing parenthesis.
     */
    private val JS_METHOD = Pattern.compile("@?([\\w$.]+)\\s*\\(([\\s\\S]*)\\)")

    /**
     * The literal text null counts as empty, just as blank text does.
     */
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrBlank() && value != "null"

    /** A value the card resolves: a `${}` expression or a text holding macros. */
    fun isExpression(value: String?): Boolean =
        value != null && (EXPRESSION.matcher(value).matches() || MACRO.matcher(value).find())

    /**
     * The whole trimmed value must be one macro, whereas isExpression only needs a macro somewhere
     * in the text.
     */
    fun isMacro(value: String?): Boolean = value != null && MACRO.matcher(value.trim()).matches()

    fun macroPattern(): Pattern = MACRO

    fun jsMethodPattern(): Pattern = JS_METHOD

    fun isJsInvoke(value: String?): Boolean {
        val text = value?.trim() ?: return false
        // Only the js( wrapper is checked here, not what it contains.
        return text.startsWith("js(") && text.endsWith(")")
    }

    /** The path inside `${}` or `{{}}`; the text itself when it has neither. */
    fun extractExpression(value: String): String {
        val expression = EXPRESSION.matcher(value)
        if (expression.matches()) return expression.group(1).trim()
        val macro = MACRO.matcher(value.trim())
        // Exactly one of the two groups is set, depending on which macro form matched.
        if (macro.matches()) return (macro.group(1) ?: macro.group(2)).trim()
        return value.trim()
    }

    fun getMacroKey(value: String): String = extractExpression(value)

    /** The script path of an expression, e.g. `${card.title}` gives `card.title`. */
    fun toPath(value: String): String = extractExpression(value)

    /** Whether the expression gives a boolean: a negation, comparison or logical operator. */
    fun isBoolean(value: String): Boolean {
        val path = extractExpression(value)
        // A leading ! or any comparison or logical operator counts. For example, ${a > 1} is
        // boolean and ${a + 1} is not.
        return path.startsWith("!") || Regex("==|!=|<=|>=|&&|\\|\\||[<>]").containsMatchIn(path)
    }

    /** The key relative to prefix, e.g. `{{item.name}}` under prefix `item` gives `name`. */
    fun resolvePath(key: String, prefix: String): String {
        val path = extractExpression(key)
        // Only the prefix followed by a dot is removed. Under prefix item, itemX.name stays as it
        // is.
        return if (path.startsWith("$prefix.")) path.substring(prefix.length + 1) else path
    }
}
