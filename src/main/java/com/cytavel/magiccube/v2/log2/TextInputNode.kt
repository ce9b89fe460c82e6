/*
 * Ties a text-input node to its EditText. The node registers itself as a TextWatcher on start and
 * unregisters on release. Each edit writes the text into the style, dispatches the parent node
 * through the NodeCallback, and rebinds the hint. A tag binding is debounced through a main-thread
 * handler with the node itself as the Runnable. For multi-line inputs without a fixed height, a
 * change in line count re-attaches the widget.
 */
package com.cytavel.magiccube.v2.log2

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.EditTextModel
import com.cytavel.magiccube.parser.widget.EditTextWidget
import com.cytavel.magiccube.v2.log.logDebug

class TextInputNode(viewModel: BaseViewModel, type: String) : VNode(viewModel, type),
    TextWatcher,
    CallbackSetter, Runnable {

    /**
     * Nothing is dispatched until setCallback has been called.
     */
    private var callback: NodeCallback? = null

    override fun setCallback(callback: NodeCallback) {
        this.callback = callback
    }

    /**
     * Starts at 0, so the first non-zero line count always counts as a change.
     */
    private var preLineCount = 0

    override fun onRelease() {
        super.onRelease()
        (view?.view as? EditText)?.removeTextChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        (view?.view as? EditText)?.addTextChangedListener(this)
    }

    /**
     * Dispatches the parent rather than this node, and does nothing if there is no parent or no
     * bound data.
     */
    private fun dispatchCallback() {
        val parent = this.parent ?: return
        val data = dataCallback ?: return
        this.callback?.dispatch(parent, data, dataListener)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val viewModel = viewModel as? EditTextModel ?: return
        val text = view as? EditTextWidget ?: return
        logDebug("onTextChanged text=${s?.toString()}")
        style.applyProperty(viewModel.text?.style, s?.toString() ?: "")
        // TextInputNode 更新数据需要通知到 dataFlow
        dispatchCallback()

        text.bindValue(viewModel.action?.hint, style)

        // 延迟绑定 tag
        val actionTag = viewModel.action?.tag
        val actionTime = viewModel.action?.timestamp
        if (!actionTag.isNullOrEmpty()) {
            // A positive action timestamp is used as the delay in ms; a null or non-positive value
            // gives 500 ms.
            val timeout = actionTime?.takeIf { it > 0 } ?: 500L
            // Removing before posting restarts the delay on every keystroke, so only the last edit
            // in a burst runs run().
            handler.removeCallbacks(this)
            handler.postDelayed(this, timeout)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        val viewModel = viewModel as? EditTextModel ?: return
        val text = view?.view as? EditText ?: return
        // Line tracking only applies when maxLines resolves above 1 (default 1) and the layout
        // height is empty.
        val lines = style.getValue(viewModel.maxLines).int ?: 1
        // 多行文本发生了变化
        if (lines > 1 && (viewModel.layout?.height.isNullOrEmpty())) {
            val currentLineCount = text.lineCount
            logDebug("afterTextChanged preLineCount=${preLineCount} ${"currentLineCount=${currentLineCount}"} ")
            // A line count of 0 is skipped; re-attach happens only when the count actually differs
            // from the last recorded one.
            if (currentLineCount > 0 && preLineCount != currentLineCount) {
                logDebug("afterTextChanged preLineCount=${preLineCount} != ${"currentLineCount=${currentLineCount}"} ${"markDirty>>>>>"}")
                preLineCount = currentLineCount
                view?.onAttach()
            }
        }
    }

    /**
     * Uses the main looper, so the delayed run() executes on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reads the tag again when it fires and does nothing if it is now null or empty.
     */
    override fun run() {
        val text = view as? EditTextWidget ?: return
        val viewModel = viewModel as? EditTextModel ?: return
        val hitTag = viewModel.action?.tag
        if (hitTag.isNullOrEmpty()) {
            return
        }
        text.bindValue(hitTag, style)

    }
}
