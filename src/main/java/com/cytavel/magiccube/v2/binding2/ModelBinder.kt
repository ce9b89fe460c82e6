/*
 * Base binder that reads a view model's layout, style, active style, loop, condition, action and
 * shadow fields and passes each one to the inherited template-filling methods. applyAll is the
 * full pass; subclasses override it, call super, then fill their own fields. rebind resets the
 * changed flag and reruns that pass. applyProperty writes one keyed value into the script engine,
 * through the current node or the data object, and then refills only that key. The methods taking
 * a ComponentModel are separate entry points that fill request data from the given component
 * rather than from this binder's view model.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ComponentModel

/**
 * ModelBinder(绑定器)模板填充，本层为基础绑定，布局相关模板填充
 */
open class ModelBinder(val viewModel: BaseViewModel) : TemplateFiller() {

    /**
     * Not assigned anywhere in this class, so it stays null unless outside code sets it.
     */
    var parent: ModelBinder? = null

    /**
     * The flag is reset first and applyAll runs after it, so the reset does not undo anything the
     * refill does.
     */
    fun rebind() {
        setChanged(false)
        applyAll()
    }

    /**
     * A null or blank key, or a missing script engine, makes this a no-op: nothing is committed
     * and nothing is filled.
     */
    fun applyProperty(key: String?, value: Any) {
        if (key.isNullOrBlank()) return
        val engine = getScript() ?: return
        val node = currentNode
        // The current node takes the value only when the key matches its prefix; otherwise it goes
        // to the data object. If that is null too, the commit is skipped, but fillTemplate(key)
        // still runs.
        if (node != null && node.matchesPrefix(key)) {
            node.commitValue(engine, key, value)
        } else {
            getData()?.commitValue(engine, key, value)
        }
        fillTemplate(key)
    }

    /**
     * Fixed order: layout, style, active style, loop, condition, action label, action and shadow,
     * then one final fillTemplate call.
     */
    open fun applyAll() {
        applyLayout()
        applyStyle()
        applyActiveStyle()
        applyFor()
        applyIf()
        applyActionLabel()
        applyAction()
        applyShadow()
        fillTemplate("", false)
    }

    private fun applyLayout() {
        val layout = viewModel.layout ?: return
        // Every layout field uses the two-argument form with true, unlike the style and action
        // fields, which use the one-argument form.
        fillTemplate(layout.flex, true)
        fillTemplate(layout.flexGrow, true)
        fillTemplate(layout.flexShrink, true)
        fillTemplate(layout.flexBasis, true)
        fillTemplate(layout.width, true)
        fillTemplate(layout.height, true)
        fillTemplate(layout.maxWidth, true)
        fillTemplate(layout.maxHeight, true)
        fillTemplate(layout.minWidth, true)
        fillTemplate(layout.minHeight, true)
        fillTemplate(layout.aspectRatio, true)
        fillTemplate(layout.paddingLeft, true)
        fillTemplate(layout.paddingTop, true)
        fillTemplate(layout.paddingRight, true)
        fillTemplate(layout.paddingBottom, true)
        fillTemplate(layout.paddingHorizontal, true)
        fillTemplate(layout.paddingVertical, true)
        fillTemplate(layout.marginLeft, true)
        fillTemplate(layout.marginTop, true)
        fillTemplate(layout.marginRight, true)
        fillTemplate(layout.marginBottom, true)
        fillTemplate(layout.marginHorizontal, true)
        fillTemplate(layout.marginVertical, true)
        fillTemplate(layout.left, true)
        fillTemplate(layout.top, true)
        fillTemplate(layout.right, true)
        fillTemplate(layout.bottom, true)
    }

    fun applyAction() {
        // A null action, response or data skips every response field. Of these fields, only params
        // goes through fillTemplateObject.
        val data = viewModel.action?.response?.data ?: return
        fillTemplate(data.method)
        fillTemplate(data.timeout)
        fillTemplate(data.contentType)
        fillTemplate(data.successMessage)
        fillTemplate(data.failMessage)
        fillTemplate(data.loadingMessage)
        fillTemplateObject(data.params)
    }

    /**
     * A null or blank request name is never passed to fillTemplate.
     */
    fun applyActionLabel() {
        val config = viewModel.action?.request ?: return
        if (config.name.isNullOrBlank()) return
        fillTemplate(config.name)
    }

    /**
     * This makes the same name check as applyActionLabel, but on the given component's request; a
     * null component does nothing.
     */
    fun setData(component: ComponentModel?) {
        val config = component?.request ?: return
        if (config.name.isNullOrBlank()) return
        fillTemplate(config.name)
    }

    /**
     * Component, request, extra and extra.value must all be non-null; otherwise nothing is filled.
     */
    fun applyActionValue(component: ComponentModel?) {
        val extra = component?.request?.extra ?: return
        val value = extra.value ?: return
        fillTemplateObject(value)
    }

    /**
     * Unlike applyAction, this reads the component's request config rather than response data, and
     * it also fills url.
     */
    fun applyActionPayload(component: ComponentModel?) {
        val config = component?.request?.config ?: return
        fillTemplate(config.method)
        fillTemplate(config.timeout)
        fillTemplate(config.contentType)
        fillTemplate(config.url)
        fillTemplateObject(config.params)
    }

    /**
     * This continues only when the component has an http section whose isEmpty() returns true.
     * Params are then filled only when non-empty, and the config fields only when config is
     * present.
     */
    fun applyBannerIndicator(component: ComponentModel?) {
        val http = component?.request?.http ?: return
        if (!http.isEmpty()) return
        if (!http.params.isNullOrEmpty()) {
            fillTemplateObject(http.params)
        }
        if (http.config != null) {
            fillTemplateObject(http.config?.node)
            fillTemplate(http.config?.module)
            fillTemplate(http.config?.autoRefresh)
            fillTemplate(http.config?.showLoading)
            // succJudge is the one config field passed to fillTemplateSilently instead of
            // fillTemplate.
            fillTemplateSilently(http.config?.succJudge)
            fillTemplate(http.config?.succToast)
            fillTemplate(http.config?.failToast)
            fillTemplate(http.config?.templateKey)
            fillTemplate(http.config?.actionKey)
        }
    }

    private fun applyStyle() {
        val style = viewModel.style ?: return
        fillTemplate(style.content)
        fillTemplate(style.title)
        fillTemplate(style.label)
        fillTemplate(style.color)
        fillTemplate(style.subtitle)
        fillTemplate(style.textColor)
        fillTemplate(style.icon)
        fillTemplate(style.backgroundColor)
        fillTemplate(style.image)
        fillTemplate(style.lineHeight)
        fillTemplate(style.letterSpacing)
        fillTemplate(style.textAlign)
        fillTemplate(style.maxLines)
        fillTemplate(style.ellipsize)
        fillTemplate(style.shadow)
        fillTemplate(style.borderColor)
        fillTemplate(style.borderWidth)
        fillTemplate(style.padding)
        fillTemplate(style.margin)
        fillTemplate(style.alignment)
        fillTemplate(style.gravity)
    }

    /**
     * Only the title, subtitle and tip of the active style are filled.
     */
    private fun applyActiveStyle() {
        val activeStyle = viewModel.activeStyle ?: return
        fillTemplate(activeStyle.title)
        fillTemplate(activeStyle.subtitle)
        fillTemplate(activeStyle.tip)
    }

    /**
     * A null shadowColor also skips the offsets and blur radius, even when those are set.
     */
    private fun applyShadow() {
        val shadowColor = viewModel.shadowColor ?: return
        fillTemplate(shadowColor)
        fillTemplate(viewModel.shadowOffsetX)
        fillTemplate(viewModel.shadowOffsetY)
        fillTemplate(viewModel.shadowBlurRadius)
    }

    fun applyFor() {
        if (viewModel.hasFor()) {
            fillTemplate(viewModel.mFor)
        }
    }

    fun applyIf() {
        if (viewModel.hasIf()) {
            // The condition goes through fillExpression rather than fillTemplate, and only when
            // hasIf() is true.
            fillExpression(viewModel.mIf)
        }
    }

    /**
     * This is true only when the view model has an action with a request whose config is set;
     * response data is not checked.
     */
    fun hasActionData(): Boolean {
        return viewModel.action?.request?.config != null
    }

}
