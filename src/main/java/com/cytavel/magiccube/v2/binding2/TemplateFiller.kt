/*
 * Turns template strings into SafeMap values and caches them by the raw string for getValue to
 * read. fillTemplate sorts each string into one of three kinds. Macros are read from the data
 * context or currentNode, expressions have their macros spliced in and run through the card's
 * JsEngine, and literals are stored as themselves. Each store goes through putValue, which raises
 * the changed and notifyRequired flags that callers read and reset. Macros give the empty value
 * until setData or currentNode supplies a context, and expressions need setCardContext for an
 * engine.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.v2.template.ExpressionUtils
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.config.CardValues
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import com.cytavel.magiccube.v2.data.SafeMap
import com.cytavel.magiccube.v2.js.JsEngine
import com.cytavel.magiccube.v2.template.jsinvoke.JsMethodInvoker

open class TemplateFiller {

    /**
     * Fixed to false and not open, so subclasses cannot change it.
     */
    fun isAsync() = false

    private var data: ExpressionContext? = null

    var currentNode: IndexedPath? = null

    private var cardContext: CardContext? = null

    /**
     * Sticky flags: putValue only ever sets them to true, and they return to false only through
     * setChanged and setNotifyRequired.
     */
    private var changed = false
    private var notifyRequired = false

    fun setData(data: ExpressionContext) {
        this.data = data
    }

    fun getData(): ExpressionContext? {
        return data
    }

    fun setCardContext(cardContext: CardContext) {
        this.cardContext = cardContext
    }

    fun getCardContext(): CardContext? {
        return cardContext
    }

    fun setChanged(value: Boolean) {
        this.changed = value
    }

    fun isChanged(): Boolean {
        return this.changed
    }

    fun setNotifyRequired(value: Boolean) {
        this.notifyRequired = value
    }

    fun isNotifyRequired(): Boolean {
        return notifyRequired
    }

    fun getScript(): JsEngine? {
        // 这里需要做一次保护
        return cardContext?.jsEngine
    }

    /**
     * Picks where a macro is read from. A key containing the node's rootKey, or equal to its
     * currentKey, goes to currentNode; every other key falls back to data, which may be null.
     */
    private fun resolveData(macro: String): ExpressionContext? {
        val key = ExpressionUtils.getMacroKey(macro)
        // This is a substring test, so if rootKey is "item", any key containing "item" also
        // selects currentNode.
        if (!currentNode?.rootKey.isNullOrBlank()) {
            if (key.contains(currentNode?.rootKey!!)) {
                return currentNode
            }
        }

        if (!currentNode?.currentKey.isNullOrBlank()) {
            if (key == currentNode?.currentKey) {
                return currentNode
            }
        }
        return data
    }

    /**
     * A blank macro or a missing context yields the empty value rather than null, so putValue
     * always receives a SafeMap.
     */
    private fun resolveValue(macro: String?): SafeMap {

        if (macro.isNullOrBlank()) {
            return CardValues.emptyValue()
        }

        val data = this.resolveData(macro) ?: return CardValues.emptyValue()
        return data.resolveExpression(macro)
    }

    /**
     * Keyed by the exact raw template text, so the same text used in two fields shares one entry.
     */
    private val values = HashMap<String, SafeMap>()


    /**
     * A pure lookup that resolves nothing, so a template that was never filled reads as the empty
     * value.
     */
    fun getValue(key: String?): SafeMap {
        if (key.isNullOrBlank()) {
            return CardValues.emptyValue()
        }
        return values[key] ?: CardValues.emptyValue()
    }

    fun parseExpression(value: String?): JsMethodInvoker? {
        // js(@method("abc", 123, true))
        if (!ExpressionUtils.isJsInvoke(value)) {
            return null
        }
        // Drops the first three characters and the last one of the trimmed text, so js(@m(1))
        // becomes @m(1).
        val content = value!!.trim().let {
            it.substring(3, it.length - 1)
        }.trim()

        val match = ExpressionUtils.jsMethodPattern().matcher(content)
        // method("abc", 123, true)
        if (!match.find()) {
            return null
        }
        val method = match.group(1)?.trim()
        if (method.isNullOrBlank()) {
            return null
        }

        return JsMethodInvoker().apply {
            // Invoker errors go to the card config's session, or nowhere when there is no card
            // context.
            errorListener = cardContext?.cardConfig?.session
            methodName = method
            // "abc", 123, true
            val args = match.group(2)?.trim()
            if (!args.isNullOrBlank()) {
                // Each piece is filled before it is read back, so a literal 123 is cached as the
                // string "123" and a macro argument becomes its resolved value.
                val values = args.split(",")
                    .map { it.trim() }
                    .onEach {
                        fillTemplate(it)
                    }.map {
                        getValue(it).value
                    }
                this.args = values
            }
        }
    }

    /**
     * Marks the instance changed when the key is new or the value is not equal to the previous
     * one. notifyRequired is raised only when the caller asks for it, and an equal value leaves
     * both flags alone.
     */
    private fun putValue(key: String, value: SafeMap, notifyRequired: Boolean = false) {
        val old = values.put(key, value)
        if (old == null || old.value != value.value) {
            changed = true
            if (notifyRequired) {
                this.notifyRequired = true
            }
        }
    }

    /**
     * Reads back already-filled values: string entries become their cached values and nested maps
     * recurse. Entries with non-string keys or other value types are dropped, and a null or empty
     * map gives a new empty map.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun resolveMap(map: Map<*, *>?): HashMap<String, Any?> {
        if (map.isNullOrEmpty()) {
            return HashMap()
        }
        val result = HashMap<String, Any?>()
        map.forEach {
            val key = it.key
            if (key is String) {
                if (it.value is String) {
                    val value = getValue(it.value as String)
                    result[key] = value.value
                } else if (it.value is Map<*, *>) {
                    result[key] = resolveMap(it.value as Map<*, *>)
                }
            }
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    protected fun fillTemplateObject(value: Any?) {
        if (value is String) {
            fillTemplate(value)
        } else if (value is Map<*, *>) {
            fillMap(value as Map<String, Any?>)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun toValue(value: Any?): SafeMap {
        if (value is String) {
            return getValue(value)
        }
        if (value is Map<*, *>) {
            val map = resolveMap(value as Map<String, Any?>)
            return SafeMap(map)
        }
        return CardValues.emptyValue()
    }

    @Suppress("UNCHECKED_CAST")
    protected fun fillMap(map: Map<*, *>) {
        map.forEach {
            val key = it.key
            val value = it.value
            if (key is String) {
                if (value is Map<*, *>) {
                    fillMap(value as Map<String, Any?>)
                } else if (value is String) {
                    fillTemplate(value)
                }
            }
        }
    }


    /**
     * Uses the same branching as fillTemplate but never passes notifyRequired, so it can mark the
     * instance changed but never raises notifyRequired.
     */
    protected fun fillTemplateSilently(value: String?) {
        if (value.isNullOrBlank()) {
            return
        }
        // macro → data[expr] = data.expr
        if (ExpressionUtils.isMacro(value)) {
            putValue(value, resolveValue(value))
        }
        // expr → data[expr] = eval(expr)
        else if (ExpressionUtils.isExpression(value)) {
            fillExpression(value)
        }
        // literal → data[value] = value
        else {
            putValue(value, SafeMap(value))
        }
    }

    /**
     * The macro test runs before the expression test, so a string that passes both is cached as a
     * macro.
     */
    protected fun fillTemplate(value: String?, notifyRequired: Boolean = false) {
        if (value.isNullOrBlank()) {
            return
        }
        // macro → data[expr] = data.expr
        if (ExpressionUtils.isMacro(value)) {
            putValue(value, resolveValue(value), notifyRequired)
        }
        // expr → data[expr] = eval(expr)
        else if (ExpressionUtils.isExpression(value)) {
            fillExpression(value, notifyRequired)
        }
        // literal → data[value] = value
        else {
            putValue(value, SafeMap(value), notifyRequired)
        }
    }

    protected fun fillExpression(expr: String?, notifyRequired: Boolean = false) {
        if (expr == null) {
            return
        }
        // 1 + @{index} → data[1 + @{index}] = 1 + 0 = 1
        // isEven(@{index}) → data[isEven(@{index})] = isEven(0) = true
        // 检查是否为表达式
        if (!ExpressionUtils.isExpression(expr)) {
            return
        }
        val matcher = ExpressionUtils.macroPattern().matcher(expr)

        var replaced: String = expr

        var containsNull = false

        // Matching runs over the original expr while edits go to the copy. Because replace swaps
        // every occurrence, a macro used twice is fully substituted on its first match.
        while (matcher.find()) {
            val eval = matcher.toMatchResult().group(0)
            if (ExpressionUtils.isMacro(eval)) {
                fillTemplate(eval)
                val value = getValue(eval)
                val str = value.value
                if (str != null) {
                    replaced = replaced.replace(eval, str.toString())
                } else {
                    containsNull = true
                    // The literal null keeps the script text complete, and containsNull records
                    // that a macro had no value.
                    replaced = replaced.replace(eval, "null")
                }
            }
        }

        // Without a card context or engine, evaluated is null and the expression caches a SafeMap
        // wrapping null.
        var evaluated = getScript()?.getGlobal(replaced)
        // Only when a macro was null and the script returned the string "null" does the cached
        // result become an empty string.
        if (evaluated == "null" && containsNull) {
            evaluated = ""
        }
        putValue(expr, SafeMap(evaluated), notifyRequired)

    }

}
