/*
 * Shows a dialog that asks the user to sign up for balance payment. Its confirm button starts the
 * signing flow through AllPay.signByAction and passes in the caller's success and failure
 * callbacks. The dialog is built with a plain message and shown. Its content text view, found by
 * tag, is then overwritten with styled text parsed from a JSON list of text segments.
 * SignResultCallback adapts the SignCallback interface to the two lambdas given to show.
 */
package com.cytavel.allpay.paycomponent.cashier

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.cytavel.allpay.AllPay
import com.cytavel.allpay.R
import com.cytavel.allpay.sign.model.entity.BalanceSignContentTextModel
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.allpay.utils.span.RichTextBuilder
import com.cytavel.ui.app.dialog.HMUIAlertDialogs
import com.cytavel.ui.app.dialog.IDialogContentProvider

internal class BalanceSignDialog(var context: Activity) {

    fun show(
        contentText: String,
        dialogContent: String?,
        onSuccess: () -> Unit,
        onFailed: (code: Int, msg: String) -> Unit,
        onGoSignClick: () -> Unit
    ) {
        // A null or empty dialogContent falls back to the title string, so the non-null assertion
        // on message holds.
        val message = if (TextUtils.isEmpty(dialogContent)) {
            context.getString(R.string.all_pay_balance_sign_title)
        } else dialogContent
        val builder = HMUIAlertDialogs.PlainMessageDialogBuilder(context)
            .setMessage(message!!)
            .setTitle(context.getString(R.string.all_pay_balance_sign_title))
            .setCanceledOnTouchOutside(false)
        // The cancel button only closes the dialog, and none of the callbacks runs.
        builder.addButton(IDialogContentProvider.ContentConfig().apply {
            text = context.getString(R.string.all_pay_cancel)
            buttonType = 1
            clickListener = View.OnClickListener { v ->
                HMUIAlertDialogs.dismissDialog(v)
            }
        })
        builder.addButton(IDialogContentProvider.ContentConfig().apply {
            text = context.getString(R.string.all_pay_go_to_sign)
            buttonType = 0
            // Both buttons dismiss the dialog first. Here signing starts before onGoSignClick is
            // invoked.
            clickListener = View.OnClickListener { v ->
                HMUIAlertDialogs.dismissDialog(v)
                startSign(onSuccess, onFailed)
                onGoSignClick()
            }
        })
        val dialog = builder.build()
        // The content view is found by tag and overwritten with rich text once shown, replacing
        // the plain message.
        dialog.show()
        // The lookup runs after show. If no view carries the tag, the plain message stays.
        dialog.window?.decorView?.findViewWithTag<TextView>("tag_content_text_view")?.text = buildContentText(contentText)
    }


    /**
     * Parses data as a JSON list of segments and appends each non-blank text in order. Each
     * segment's color and bold are set right after it is appended, before the next segment is
     * added.
     */
    private fun buildContentText(data: String): SpannableStringBuilder {
        val spannable = RichTextBuilder.from("")
        try {
            val contentList: List<BalanceSignContentTextModel>? =
                JsonUtils.fromJsonList(data, BalanceSignContentTextModel::class.java)
            if (!contentList.isNullOrEmpty()) {
                for (content: BalanceSignContentTextModel in contentList) {
                    if (content.text.isNullOrBlank()) continue
                    spannable.append(content.text!!)
                    if (!content.color.isNullOrBlank()) {
                        // Color.parseColor throws on a color it cannot parse. The exception is
                        // caught below, so segments already appended are kept and the rest are
                        // dropped.
                        spannable.setForegroundColor(Color.parseColor(content.color))
                    }
                    if (content.bold) {
                        spannable.bold()
                    }
                }
            }
        } catch (e: Exception) {
        }
        // On invalid JSON, a null list or an empty list, the result holds no text.
        return spannable.build()
    }

    /**
     * 跳转至余额签约
     */
    private fun startSign(onSuccess: () -> Unit, onFailed: (code: Int, msg: String) -> Unit) {
        // "StandardCashier" is the same value that CashierPayHelper puts into actionOrigin.
        AllPay.signByAction(context, "StandardCashier",
            SignResultCallback(onSuccess, onFailed))
    }


    /**
     * Forwards each SignCallback result, with its code and message, unchanged to the matching
     * lambda.
     */
    internal class SignResultCallback(
        private val successCallback: () -> Unit,
        private val failedCallback: (code: Int, msg: String) -> Unit
    ) : com.cytavel.allpay.sign.SignCallback {

        override fun onSuccess() {
            successCallback()
        }

        override fun onFailure(code: Int, msg: String) {
            failedCallback(code, msg)
        }
    }
}
