/*
 * A search bar with a back icon, an input field, a clear button and a cancel text, inflated from a
 * layout in init. The mode follows the field's focus: gaining focus hides the back icon, shows
 * cancel and the keyboard, and losing focus restores the back icon. The keyboard's search action
 * reports a query to OnSearchListener, and cancel reports to OnCancelListener, leaves search mode
 * and clears focus. Child views are fetched by id on every access, so they can only be used after
 * inflation. Each listener is nullable and set through its own setter.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.util.DisplayUtils
import com.cytavel.ui.util.KeyboardUtils

/**
 * 搜索条件
 */
class HMUISearchBar @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 0 is both the default for the theme attribute and the value init compares against: a match
     * selects the black back icon, white background and gray cancel text, and any other value
     * selects the alternate set.
     */
    private var themeStyle = 0

    /**
     * Each getter calls findViewById on every access; the non-null type means an access before
     * inflation, or with the id missing from the layout, throws a NullPointerException.
     */
    private val leftIv: ImageView get() = findViewById(R.id.leftIv)
    private val contentRl: RelativeLayout get() = findViewById(R.id.contentRl)
    private val searchRl: RelativeLayout get() = findViewById(R.id.searchRl)
    private val searchEdit: EditText get() = findViewById(R.id.searchEdit)
    private val clearRl: RelativeLayout get() = findViewById(R.id.clearRl)
    private val cancelTv: TextView get() = findViewById(R.id.cancelTv)


    /**
     * 当前模式
     * */
    private val mode = 1


    /**
     * 左返回
     * */
    private var leftClickListener: OnLeftClickListener? = null


    /**
     * 搜索
     * */
    private var searchListener: OnSearchListener? = null


    /**
     * 取消
     * */
    private var cancelListener: OnCancelListener? = null


    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HMUISearchBar)
        // This local value shadows the field, which is why the comparisons below use
        // this.themeStyle.
        val themeStyle = typeArray.getInt(R.styleable.HMUISearchBar_hmui_search_themeStyle, themeStyle)
        val hint = typeArray.getString(R.styleable.HMUISearchBar_hmui_search_hit)
        typeArray.recycle()
        LayoutInflater.from(context).inflate(R.layout.layout_hmui_search_bar, this)
        leftIv.setImageResource(if (themeStyle == this.themeStyle) R.drawable.hmui_top_bar_back_black_new else R.drawable.hmui_top_bar_back_white_new)  //设置返回按钮颜色
        contentRl.setBackgroundColor(ContextCompat.getColor(contentRl.context, if (themeStyle == this.themeStyle) R.color.hmui_config_color_white else R.color.hmui_config_color_0088FF))    //设置顶层背景颜色
        cancelTv.setTextColor(resources.getColor(if (themeStyle == this.themeStyle) R.color.hmui_color_gray_1 else R.color.hmui_config_color_white))  //设置取消按钮颜色
        // A blank or missing hint attribute leaves the layout's own hint in place.
        if (hint != null && !hint.isBlank()) {
            setSearchHint(hint)
        }
        // Focus alone switches the mode, so requesting focus from code also enters search mode.
        searchEdit.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                enterSearchMode()
            } else {
                exitSearchMode()
            }
        }
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // INVISIBLE, not GONE, keeps the clear button's space, so the field's width does not
            // change as text is typed or erased.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (searchEdit.text.toString().isBlank()) {
                    clearRl.visibility = INVISIBLE
                } else {
                    if (clearRl.visibility == INVISIBLE) {
                        clearRl.visibility = VISIBLE
                    }
                }
            }

        })
        // The query is the typed text unless that is blank and a hint exists. For example, hint
        // "coffee" with empty text sends "coffee", typed "tea" sends "tea", and blank text with a
        // blank hint sends the blank text. Returning true consumes the search action, and other
        // actions return false so default handling runs.
        searchEdit.setOnEditorActionListener({ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var hint = searchEdit.hint.toString()
                val edit = searchEdit.text.toString()
                if (!edit.isBlank() || hint.isBlank()) {
                    hint = edit
                }
                searchListener?.onSearch(hint)
                KeyboardUtils.hideKeyboard(searchEdit)
                true
            } else {
                false
            }
        })
        // Setting empty text also triggers the watcher, which hides the button as well.
        clearRl.setOnClickListener {
            searchEdit.setText("")
            clearRl.visibility = INVISIBLE
        }
        // exitSearchMode is called directly, so the bar leaves search mode even when the field did
        // not hold focus.
        cancelTv.setOnClickListener {
            cancelListener?.onCancel()
            exitSearchMode()
            searchEdit.clearFocus()
            KeyboardUtils.hideKeyboard(searchEdit)
        }

        leftIv.setOnClickListener {
            leftClickListener?.onLeftClick()
        }
    }


    /**
     * 设置搜索提示
     * */
    fun setSearchHint(hint: String) {
        searchEdit.hint = hint
    }


    /**
     * 进入搜索模式
     * */
    private fun enterSearchMode() {
        leftIv.visibility = GONE
        cancelTv.visibility = VISIBLE
        updateSearchRlMargins()
        beginTransition(searchRl)
        KeyboardUtils.showKeyboard(searchEdit, 100L)
    }

    /**
     * 退出搜索模式
     * */
    private fun exitSearchMode() {
        leftIv.visibility = VISIBLE
        cancelTv.visibility = GONE
        // The clear button is hidden even if text remains, and it reappears on the next text
        // change.
        clearRl.visibility = INVISIBLE
        updateSearchRlMargins()
        beginTransition(searchRl)
        KeyboardUtils.hideKeyboard(searchEdit)
    }


    /**
     * Both modes set the same layout: full width, with 12dp at the start and 16dp at the end,
     * converted to pixels.
     */
    private fun updateSearchRlMargins() {
        val layoutParams = searchRl.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.setMargins(
            DisplayUtils.dpToPx(context, 12),
            0,
            DisplayUtils.dpToPx(context, 16),
            0
        )
        searchRl.layoutParams = layoutParams
    }

    /**
     * Animates layout changes inside the given group over 300 ms.
     */
    private fun beginTransition(group: ViewGroup) {
        val transition = AutoTransition()
        transition.duration = 300
        TransitionManager.beginDelayedTransition(group, transition)
    }


    /**
     * 取消点击监听
     * */
    fun setOnSearchCancelListener(listener: OnCancelListener?){
        cancelListener = listener
    }


    /**
     * 搜索按钮点击监听
     * */
    fun setOnSearchClickListener(listener: OnSearchListener?){
        searchListener = listener
    }


    /**
     * 返回按钮点击监听
     * */
    fun setOnLeftClickListener(listener: OnLeftClickListener?){
        leftClickListener = listener
    }


    interface OnCancelListener{
        fun onCancel()
    }

    /**
     * word is either the typed text or the hint, as chosen in the editor action listener.
     */
    interface OnSearchListener{
        fun onSearch(word: String)
    }

    interface OnLeftClickListener{
        fun onLeftClick()
    }

}
