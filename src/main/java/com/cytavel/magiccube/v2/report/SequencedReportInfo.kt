/*
 * SequencedReportInfo reads index, tag and footer from the config's loadingMessage, failMessage
 * and successMessage entries, with index defaulting to 1. It always reports button type 2,
 * whatever the buttonText.
 */
package com.cytavel.magiccube.v2.report

import com.cytavel.magiccube.model.contractmodel.ActionConfigModel
import com.cytavel.magiccube.v2.binding2.ModelBinder

class SequencedReportInfo(template: ModelBinder, report: ActionConfigModel) : ReportInfo(template, report, null) {

    override val index: Int = template.getValue(report.loadingMessage).int ?: 1

    override val tag: String = template.getValue(report.failMessage).string ?: ""

    override val footer: String = template.getValue(report.successMessage).string ?: ""

    override fun hasButton(): Int = 2

}
