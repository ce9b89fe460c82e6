/*
 * Lazily evaluates the constructor's text expression and caches the string result, empty when
 * unresolved, along with its hash code; each cache evaluates the expression separately.
 */
package com.cytavel.magiccube.v2.data

class ComputedValue(
    value: Any?,
    w: Int,
    text: String?,
    context: ExpressionContext?,
    parent: IndexedPath?,
    name: String?
) : IndexedPath(value, w, context, parent, name) {

    private val resolvedText: String by lazy {
        resolveExpression(text).string ?: ""
    }

    private val resolvedHash: Int by lazy {
        (resolveExpression(text).string ?: "").hashCode()
    }

    fun getText(): String = resolvedText
    fun getHashCodeValue(): Int = resolvedHash
}
