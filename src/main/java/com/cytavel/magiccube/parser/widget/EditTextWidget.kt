/*
 * Drives a BorderEditText from an EditTextModel. Each applyLayoutAndStyle call rebuilds the input
 * filters, keyboard action, input type, line count, gravity, text, hint and long-press menu from
 * values the ModelBinder resolves. Unbound values fall back to the companion defaults. Keyboard
 * actions and bindValue both route to runAction, so the widget reports input through bound action
 * paths rather than storing values itself.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.parser.util.RpxParser
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.EditTextModel
import com.cytavel.magiccube.model.contractmodel.FontModel
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.util.KeyboardFocusHelper
import com.cytavel.magiccube.v2.IEditTextWidget
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.input.BorderEditText
import com.cytavel.magiccube.widget.input.RegexInputFilter

class EditTextWidget(context: Context) : BaseWidgetView<BorderEditText>(context), IEditTextWidget {
    companion object {
        private const val DEFAULT_TEXT_COLOR = "#000000"
        private const val DEFAULT_HINT_COLOR = "#bcc4cc"
        private const val DEFAULT_TEXT_SIZE = "28rpx"
        private const val DEFAULT_CURSOR_COLOR = "#0088ff"

        private const val TYPE_NUMBER = "number"
        private const val TYPE_PASSWORD = "password"
        private const val TYPE_NUMBER_DECIMAL = "numberDecimal"

        private const val ACTION_GO = "go"
        private const val ACTION_SEARCH = "search"
    }

    override fun createView(): BorderEditText {
        return applyProgress()
    }

    protected fun applyProgress(): BorderEditText {
        return BorderEditText(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun applyLayoutAndStyle(viewModel: BaseViewModel, binding: ModelBinder) {
        super.applyLayoutAndStyle(viewModel, binding)
        // Models of any other type get only the base layout and style.
        val model = viewModel as? EditTextModel ?: return

        // Set on every bind, so the listener always uses the latest model and binding.
        bindEditorAction(binding, model)

        val cursorColor = binding.getValue(model.cursorColor).string ?: DEFAULT_CURSOR_COLOR
        KeyboardFocusHelper.setCursorColor(view, ColorParser.parse(cursorColor))

        val filters = mutableListOf<InputFilter>()

        // 正则过滤
        val inputRegex = binding.getValue(model.inputRegex).string ?: ""
        // An empty or unbound pattern adds no regex filter.
        if (inputRegex.isNotEmpty()) {
            filters.add(RegexInputFilter(inputRegex))
        }

        // A missing, zero or negative length becomes Integer.MAX_VALUE, e.g. 0 gives no practical
        // limit, yet a LengthFilter is always present.
        val maxLength = binding.getValue(model.maxLength).int?.takeIf { it > 0 } ?: Integer.MAX_VALUE
        // 长度限制
        filters.add(InputFilter.LengthFilter(maxLength))

        view.apply {
            // Replaces the whole filter array, so filters from an earlier bind do not build up.
            this.filters = filters.toTypedArray()

            // 键盘Action
            val returnKeyType = binding.getValue(model.returnKeyType).string ?: ""
            // Any value other than "go" or "search", including an empty one, gives the Done key.
            imeOptions = when (returnKeyType) {
                ACTION_GO -> EditorInfo.IME_ACTION_GO
                ACTION_SEARCH -> EditorInfo.IME_ACTION_SEARCH
                else -> EditorInfo.IME_ACTION_DONE
            }

            // Zero or negative counts become 1, e.g. -3 → 1 line.
            val maxLines = (binding.getValue(model.maxLines).int ?: 1).coerceAtLeast(1)

            // 键盘样式
            val keyType = binding.getValue(model.keyType).string ?: ""
            val inputType = when (keyType) {
                TYPE_NUMBER_DECIMAL -> {
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                }

                TYPE_NUMBER -> {
                    InputType.TYPE_CLASS_NUMBER
                }

                TYPE_PASSWORD -> {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }

                else -> {
                    InputType.TYPE_CLASS_TEXT
                }
            }

            // Here the input type is assigned after isSingleLine, so the password type is the one
            // left in effect, with one visible line.
            if (keyType == TYPE_PASSWORD) {
                isSingleLine = false
                this.maxLines = 1
                this.inputType = inputType
            } else {
                this.inputType = inputType
                isSingleLine = maxLines == 1
                this.maxLines = maxLines
            }

            var align = Gravity.LEFT
            model.layout?.textAlign?.let {
                align = it
            }

            // Single-line fields are also centred vertically; with more than one line only the
            // horizontal alignment applies, e.g. maxLines 3 keeps LEFT alone.
            gravity = if (maxLines > 1) align else align or Gravity.CENTER_VERTICAL

            model.text?.let { bindText(binding, it) }

            // The text model's `name` path is passed in, so the hint defaults to the same size as
            // the typed text.
            model.place?.let { bindHint(binding, it, model.text?.name) }

            // The menu is allowed unless the binding resolves to false.
            bindMenu(binding.getValue(model.showMenu).boolean ?: true)
        }
    }

    /**
     * 绑定点击键盘响应事件
     */
    private fun bindEditorAction(binding: ModelBinder, model: EditTextModel) {
        // Go, Search and Done all run the same action. Returning false leaves the event to the
        // editor's default handling.
        view.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                runAction(model.action?.text, binding)
            }

            return@setOnEditorActionListener false
        }
    }

    private fun bindText(binding: ModelBinder, fontModel: FontModel) {
        val text = binding.getValue(fontModel.style).string ?: ""
        // 这里必须做这个判断，否则输入时会一直刷新光标位置
        if ((view.text?.toString() ?: "") != text) {
            view.setText(text)
            // Moves the caret to the end only when the content was replaced.
            view.setSelection(view.text?.length ?: 0)
        }
        // 颜色
        val textColor = binding.getValue(fontModel.color).string ?: DEFAULT_TEXT_COLOR
        // An empty bound colour keeps whatever colour the view already had.
        if (textColor.isNotEmpty()) {
            view.setTextColor(ColorParser.parse(textColor))
        }
        // 字体、字重
        val fontFamily = fontModel.loadTypeface(context)

        val weight = binding.getValue(fontModel.weight).string ?: ""
        // Only "bold" and "semibold" give a bold style; every other weight, including empty, is
        // normal.
        val style = if (weight == "bold" || weight == "semibold") {
            Typeface.BOLD
        } else {
            Typeface.NORMAL
        }

        view.setTypeface(fontFamily, style)

        // 字号
        val textSize =
            binding.getValue(fontModel.name).string?.let { RpxParser.parse(it)?.toInt() }
                ?: RpxParser.parse(DEFAULT_TEXT_SIZE).toInt()
        // The size is read from the font model's `name` path. It falls back to the default when
        // that path is unbound or fails to parse. Units are raw pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1F)
    }

    private fun bindHint(binding: ModelBinder, fontModel: FontModel, textSizeSPath: String?) {
        val placeStr = binding.getValue(fontModel.style).string ?: ""
        var textSize =
            binding.getValue(textSizeSPath).string?.let { RpxParser.parse(it)?.toInt() }
                ?: RpxParser.parse(DEFAULT_TEXT_SIZE).toInt()

        // A non-empty `name` on the hint model overrides the text-derived size, e.g. text 32rpx
        // with hint 24rpx gives a smaller hint.
        if (fontModel.name?.isNotEmpty() == true) {
            textSize = binding.getValue(fontModel.name).string?.let { RpxParser.parse(it)?.toInt() } ?: RpxParser.parse(DEFAULT_TEXT_SIZE).toInt()
        }

        val ss = SpannableString(placeStr)
        // The size is applied as a span in pixels, because dip is false, so the hint can differ
        // from the typed text size.
        val ass = AbsoluteSizeSpan(textSize, false)
        ss.setSpan(ass, 0, ss.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.hint = ss

        val hintColor = binding.getValue(fontModel.color).string ?: DEFAULT_HINT_COLOR
        view.setHintTextColor(ColorParser.parse(hintColor))
    }

    /**
     * When the menu is off, long presses are consumed, and each touch-down disables the editor's
     * selection controllers. The touch listener returns false, so typing and focus still work.
     * Turning the menu on re-enables the controllers and removes that listener.
     */
    private fun bindMenu(showMenu: Boolean) {
        val editText = view
        editText.isLongClickable = showMenu
        editText.setOnLongClickListener { !showMenu }
        if (showMenu) {
            KeyboardFocusHelper.setEditorControllersEnabled(editText, true)
            editText.setOnTouchListener(null)
        } else {
            editText.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    KeyboardFocusHelper.setEditorControllersEnabled(editText, false)
                }
                false
            }
        }
    }

    /**
     * Values are not written into the field; the path is run as an action.
     */
    override fun bindValue(path: String?, binding: ModelBinder) {
        runAction(path, binding)
    }
}
