/*
 * ReportInfo fills its report fields once, in the constructor, by resolving entries of an
 * ActionConfigModel through a ModelBinder. Unresolved strings become empty. Footer, index and tag
 * are fixed defaults that subclasses may override.
 */
package com.cytavel.magiccube.v2.report

import com.cytavel.magiccube.model.contractmodel.ActionConfigModel
import com.cytavel.magiccube.v2.binding2.ModelBinder

open class ReportInfo : ReportData {
    final override val reportId: String?
    final override val title: String
    final override val subtitle: String
    final override val content: String
    final override val buttonText: String
    override val extras: HashMap<String, String> = hashMapOf()

    constructor(template: ModelBinder, report: ActionConfigModel, reportId: String?) {
        this.reportId = reportId
        // Each field is read from a differently named config entry: title from url, subtitle from
        // contentType, content from timeout, and buttonText from method.
        title = template.getValue(report.url).string ?: ""
        subtitle = template.getValue(report.contentType).string ?: ""
        content = template.getValue(report.timeout).string ?: ""
        buttonText = template.getValue(report.method).string ?: ""

        // Only entries with a String key are copied; a null value is stored as an empty string and
        // any other value via toString.
        val extras = template.toValue(report.params).map
        extras?.forEach { (key, value) ->
            if (key is String) {
                this.extras[key] = value?.toString() ?: ""
            }
        }
    }

    override fun hasButton(): Int {
        // Blank buttonText gives 1, and any other text gives 0.
        return if (buttonText.isBlank()) 1 else 0
    }

    override val footer: String
        get() = ""
    override val index: Int
        get() = -1
    override val tag: String
        get() = ""

}
