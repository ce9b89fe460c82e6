/*
 * Serves typed values by key from a ModelBinder: the key names a custom attribute of the binder's
 * CustomerViewModel, that attribute's string is evaluated through getValue, and each getter
 * converts the result. updateTemplate swaps the binder that later calls use.
 */
package com.cytavel.magiccube.v2.contract

import com.cytavel.magiccube.model.contractmodel.CustomerViewModel
import com.cytavel.magiccube.parser.util.RpxParser
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.template.jsinvoke.JsMethodInvoker

class TemplateValueBridge(private var template: ModelBinder) : ValueBridge {

    fun updateTemplate(template: ModelBinder) {
        this.template = template
    }

    /**
     * Null when the view model is not a CustomerViewModel, has no custom attributes, or holds a
     * non-string value; the getters still pass that null on to getValue.
     */
    private fun findCustomAttr(key: String): String? {
        val viewModel = template.viewModel
        val customerViewModel = viewModel as? CustomerViewModel ?: return null
        return customerViewModel.customAttrs?.get(key) as? String
    }

    override fun getString(key: String): String? {
        val expr = findCustomAttr(key)
        return template.getValue(expr).string
    }

    override fun callMethod(methodName: String, args: List<Any?>?): Unit {
        val handler = JsMethodInvoker()
        handler.methodName = methodName
        handler.args = args
        template.getScript()?.setErrorHandler(handler)
    }

    /**
     * The string goes through RpxParser only when the evaluated string is present; otherwise the
     * result is null.
     */
    override fun getFloat(key: String): Float? {
        val raw = template.getValue(findCustomAttr(key)).string
        return raw?.let { RpxParser.parse(it).toFloat() }
    }

    override fun getInt(key: String): Int {
        val raw = template.getValue(findCustomAttr(key)).string
        return ColorParser.parse(raw ?: "")
    }

    override fun getHashMap(key: String): HashMap<*, *>? {
        val expr = findCustomAttr(key)
        return template.getValue(expr).hashMap
    }

    override fun getMap(key: String): Map<*, *>? {
        val expr = findCustomAttr(key)
        return template.getValue(expr).map
    }
}
