package com.cytavel.magiccube.model

/**
 * 模板信息
 */
class TemplateData {
    /**
     * 模板ID
     */
    var templateId: String? = null

    /**
     * 模板参数
     */
    var params: HashMap<String, Any>? = null
}
