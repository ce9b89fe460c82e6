/*
 * Applies the base styling first, then builds one spannable from the model's runs and sets it on
 * the view along with the row limit and line spacing. A model that is not a TextViewModel gets
 * only the base styling.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel
import com.cytavel.magiccube.parser.UnitParser
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.v2.binding2.ModelBinder

/**
 * Text leaf widget: shows the runs of a TextViewModel one after another, each with its bound content,
 * colour, size and weight, within the model's row limit and line spacing.
 */
class TextWidget(context: Context) : BaseWidgetView<TextView>(context) {

    override fun createView(): TextView = viewEngine.createTextView(context)

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        val textModel = baseViewModel as? TextViewModel ?: return
        val text = SpannableStringBuilder()
        // Runs are appended in order; a run whose content binds to null is skipped together with
        // its styles.
        textModel.text.forEach { run ->
            val content = template.getValue(run.content).string ?: return@forEach
            // start and end bracket only this run: runs "Hi" and "there" give ranges 0–2 and 2–7.
            val start = text.length
            text.append(content)
            val end = text.length
            // A blank or unbound colour or size leaves the run on the view's defaults.
            template.getValue(run.color).string?.takeIf { it.isNotBlank() }?.let {
                text.setSpan(ForegroundColorSpan(ColorParser.parse(it)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            template.getValue(run.fontSize).string?.takeIf { it.isNotBlank() }?.let {
                // The parsed size is truncated to whole pixels, the unit AbsoluteSizeSpan's
                // one-int constructor takes.
                text.setSpan(AbsoluteSizeSpan(UnitParser.parse(it).toInt()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (isBold(template.getValue(run.fontWeight).string)) {
                text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        view.text = text
        // A zero, negative or unbound limit leaves maxLines as it was; a positive one also ends
        // the last line with an ellipsis.
        template.getValue(textModel.maxRows).int?.takeIf { it > 0 }?.let {
            view.maxLines = it
            view.ellipsize = TextUtils.TruncateAt.END
        }
        template.getValue(textModel.lineSpacing).string?.takeIf { it.isNotBlank() }?.let {
            // The spacing is added as extra pixels per line, with multiplier 1.
            view.setLineSpacing(UnitParser.parse(it).toFloat(), 1f)
        }
    }

    /**
     * "bold" or a number of 600 or more counts as bold: "600" does, "500" and "normal" do not.
     */
    private fun isBold(weight: String?): Boolean =
        weight == "bold" || (weight?.toIntOrNull() ?: 0) >= 600
}
