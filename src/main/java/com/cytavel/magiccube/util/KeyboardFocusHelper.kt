/*
 * Manages soft-keyboard focus and cursor styling for views and EditTexts. The posted helpers defer
 * work onto the view's message queue: postRequestFocus focuses and shows the keyboard after 500
 * ms, and postClearFocus moves focus to the parent, clears the view and hides the keyboard. The
 * cursor helpers reach private TextView and Editor fields by reflection, with version-specific
 * field names and types. Any reflection error is caught and printed, and the EditText is left as
 * it was.
 */
package com.cytavel.magiccube.util

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

object KeyboardFocusHelper {

    /**
     * Does nothing when the parent is not a ViewGroup.
     */
    private fun applyParentFocusable(view: View) {
        // 让父布局可获取焦点并抢走焦点，以便收起键盘
        if (view.parent is ViewGroup) {
            (view.parent as ViewGroup).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android O and later the parent would otherwise show a default focus
                    // highlight once it takes focus.
                    defaultFocusHighlightEnabled = false
                }

                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        }
    }

    private fun requestFocusAndShow(view: View) {
        runSafely {
            view.requestFocus()
            showKeyboard(view)
        }
    }

    private fun clearFocusAndHide(view: View) {
        runSafely {
            // The parent takes focus before clearFocus, so the cleared focus lands on the parent.
            applyParentFocusable(view)
            view.clearFocus()
            // windowToken is read after focus has moved, and the keyboard is hidden only once the
            // view no longer holds focus.
            hideKeyboard(view)
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    fun setCursorColor(editText: EditText, @ColorInt cursorColor: Int) {
        try {
            // From Android Q the cursor drawable is public; mutate gives this EditText its own
            // drawable state, so the color filter does not tint cursors that share the same
            // drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val mCursorDrawable = editText.textCursorDrawable
                val colorFilter = BlendModeColorFilter(cursorColor, BlendMode.SRC_ATOP)
                mCursorDrawable?.mutate()?.colorFilter = colorFilter
                return
            }

            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            val cursorDrawableRes = f.getInt(editText)
            // A resource id of 0 means no custom cursor drawable is set, so there is nothing to
            // tint.
            if (cursorDrawableRes == 0) return

            val drawable =
                ContextCompat.getDrawable(editText.context, cursorDrawableRes)
            drawable?.setColorFilter(cursorColor, PorterDuff.Mode.SRC_ATOP)

            val editor = TextView::class.java.getDeclaredField("mEditor")
            editor.isAccessible = true
            val editorObject = editor[editText]
            val editorClazz = editorObject.javaClass
            var drawableField = "mCursorDrawable"

            // Android 9.0 修改了mCursorDrawable的命名为mDrawableForCursor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                drawableField = "mDrawableForCursor"
            }

            var acsDrawable = editorClazz.getDeclaredField(drawableField)
            acsDrawable.isAccessible = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android P the Editor field holds one drawable; on earlier versions it holds
                // an array of two, which here are both filled with the same tinted drawable.
                acsDrawable[editorObject] = drawable
            } else {
                acsDrawable[editorObject] = arrayOf(drawable, drawable)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 控制EditText是否能显示光标
     */
    fun setEditorControllersEnabled(editText: EditText, isEnable: Boolean) {
        try {
            val editor = TextView::class.java.getDeclaredField("mEditor").apply {
                isAccessible = true
            }.get(editText)

            // The insertion controller and the selection controller both get the same flag. Only
            // Exception is caught here, whereas setCursorColor catches any Throwable.
            val editorClazz = Class.forName("android.widget.Editor")
            val mInsertionControllerEnabledField = editorClazz
                .getDeclaredField("mInsertionControllerEnabled").apply {
                    isAccessible = true
                }

            mInsertionControllerEnabledField.set(editor, isEnable)

            val mSelectionControllerEnabledField = editorClazz
                .getDeclaredField("mSelectionControllerEnabled").apply {
                    isAccessible = true
                }
            mSelectionControllerEnabledField.set(editor, isEnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 延时设置焦点并弹出键盘
     */
    fun postRequestFocus(view: View) {
        // The 500 ms delay gives layout and window attachment time to finish before focus and the
        // keyboard are requested.
        view.postDelayed({
            requestFocusAndShow(view)
        }, 500)
    }

    fun postClearFocus(view: View) {
        // Posting runs the clear after the current message, for example after the ongoing touch or
        // layout pass.
        view.post { clearFocusAndHide(view) }
    }

    fun showKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Activity.INPUT_METHOD_SERVICE)
                // A safe cast leaves imm null if the service is not an InputMethodManager, and
                // then nothing is shown.
                as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    fun hideKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Activity.INPUT_METHOD_SERVICE)
                as? InputMethodManager
        // Hiding goes through the view's window token with flags 0, so it only affects the window
        // the view is attached to.
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
