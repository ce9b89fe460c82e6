/*
 * Resolves expression paths for one item of an indexed collection. A leading root variable is
 * rewritten as label[itemIndex], and the result is passed up through the parent chain so that
 * nested items produce a full path from the outermost collection.
 */
package com.cytavel.magiccube.v2.data

import com.cytavel.magiccube.v2.template.ExpressionUtils

open class IndexedPath(data: Any?, val itemIndex: Int, val base: ExpressionContext?, private val parent: IndexedPath?, private val label: String?) : ExpressionContext(data) {

    /**
     * True only when the path is a non-blank expression whose extracted variable begins with this
     * context's rootKey and a dot, so a bare rootKey with no field does not match.
     */
    fun matchesPrefix(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        if (!ExpressionUtils.isExpression(path)) return false

        val variable = ExpressionUtils.extractExpression(path)
        val rootKey = rootKey
        return !rootKey.isNullOrBlank() && variable.startsWith(rootKey + ".")
    }

    override fun getIndex(): Int = itemIndex

    /**
     * Blank keys and non-expression keys both resolve to an empty string, not null.
     */
    override fun resolveKeyPath(key: String?): String {
        if (key.isNullOrBlank()) {
            return ""
        }
        if (!ExpressionUtils.isExpression(key)) {
            return ""
        }
        val variable = ExpressionUtils.extractExpression(key)
        return expandPath(variable)
    }

    private fun expandPath(keyPath: String): String {
        var result = keyPath
        val me = ExpressionUtils.extractExpression(label.orEmpty())
        // Example: with rootKey item, a label extracting to list and itemIndex 2, item.name
        // becomes list[2].name; if the parent's rootKey is list, the parent then rewrites that
        // prefix in turn.
        if (result.startsWith(rootKey + ".") && !me.isNullOrBlank()) {
            // 将开头的根变量替换为 label[index]，再交给上一层继续展开
            result = result.replaceFirst(rootKey.toString(), "$me[${itemIndex}]")
            val parent = parent
            if (parent != null && result.startsWith(parent.rootKey + ".")) {
                result = parent.expandPath(result)
            }
        }
        return result
    }
}
