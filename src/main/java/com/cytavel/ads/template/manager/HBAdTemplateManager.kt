/*
 * Keeps a registry from template id strings to classes that implement ITemplate, plus a reverse
 * index from each id's integer view type (from TemplateType.viewTypeOf) back to the id, and builds
 * template instances by reflection. createTemplateByType looks up the id by type and then goes
 * through createTemplate. Both maps must therefore stay in step, and registerTemplate and
 * unregisterTemplate update them together.
 */
package com.cytavel.ads.template.manager

import android.content.Context
import android.util.SparseArray
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.template.HBAdGifTemplate
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.template.HBAdLottieAnimationTemplate
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * . 模板存储管理类
 * . 内部提供通过template id创建对应的模板view
 */
internal class HBAdTemplateManager {

    /**
     * 模板map，templateId <-> 模板class
     */
    private val templates: HashMap<String, Class<ITemplate>> = hashMapOf()

    /**
     * 模板名称
     * key: 模板类型
     * value: 模板id
     */
    private val templateNames: SparseArray<String> = SparseArray()

    /**
     * Runs after both maps are initialised, because property initialisers and init blocks execute
     * in textual order.
     */
    init {
        registerTemplate("temp_img", HBAdImageTemplate::class.java)
        registerTemplate("temp_gif", HBAdGifTemplate::class.java)
        registerTemplate("temp_gif_json", HBAdLottieAnimationTemplate::class.java)
    }

    /**
     * Returns the registry map itself, so edits made through it do not update templateNames.
     */
    fun getTemplates(): HashMap<String, Class<ITemplate>> {
        return templates
    }

    fun hasTemplate(templateId: String?): Boolean {
        // A null or empty id reports false without consulting the map.
        if (templateId == null || templateId.isEmpty()) {
            return false
        }
        return templates.containsKey(templateId)
    }

    fun registerTemplate(templateId: String, template: Class<*>) {
        // Classes that do not implement ITemplate are ignored, with nothing stored or logged.
        if (ITemplate::class.java.isAssignableFrom(template)) {
            // The first registration of an id wins, and a duplicate only logs a warning.
            if (templates.containsKey(templateId)) {
                AdLog.w("$templateId 模版已经被注册！")
                return
            }
            templates[templateId] = template as Class<ITemplate>
            // SparseArray.put replaces any existing entry, so if two ids share a view type, the
            // later id becomes the one createTemplateByType builds.
            templateNames.put(TemplateType.viewTypeOf(templateId), templateId)
        }
    }

    fun unregisterTemplate(templateId: String) {
        if (templates.containsKey(templateId)) {
            templates.remove(templateId)
            templateNames.remove(TemplateType.viewTypeOf(templateId))
        }
    }

    fun createTemplate(context: Context, templateId: String?): ITemplate? {
        // Gives null for a null or unregistered id; otherwise it needs a public Context
        // constructor, and reflection exceptions are not caught here.
        val constructor = templates[templateId]?.getConstructor(Context::class.java)
        return constructor?.newInstance(context)
    }

    /**
     * 根据模板类型获取template
     */
    fun createTemplateByType(context: Context, type: Int): ITemplate? {
        // An unknown type returns null before any reflection.
        val templateId = templateNames.get(type) ?: return null
        return createTemplate(context, templateId)
    }
}
