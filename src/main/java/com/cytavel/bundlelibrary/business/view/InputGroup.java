/*
 * Shows a verification code as a row of one-character boxes, while the typing itself goes into a
 * hidden 1×1-pixel EditText at the start of the row. Every text change in that EditText, and the
 * keyboard's Done action, runs updateInputs. It redraws each box from the hidden text and enables
 * the box that takes the next character. It then either reports the partial text or, once every
 * box is filled, reports completion and may hide the keyboard. setInputCount builds the boxes from
 * the size, colour and background fields, so those fields must be set before it runs.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组验证码输入控件
 */
public class InputGroup extends LinearLayout {

    /**
     * Display boxes in left-to-right order; box i shows character i of the hidden text.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Holds the real input; the boxes are never edited directly.
     */
    private EditText inputEdit;
    private InputListener inputListener;
    private int inputColor;
    private int inputWidth;
    private int inputHeight;
    private int inputPadding;
    private int inputBackground;
    private int inputTextSize;
    /**
     * Read from the isFinishHideKeyboard attribute; when false, the keyboard stays open after the
     * last box is filled.
     */
    private boolean hideKeyboardOnFinish = true;//输入完是否隐藏键盘

    public InputGroup(Context context) {
        super(context);
        initView(context, null);
    }


    public InputGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public InputGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // The EditText is added before any box, so it sits at child index 0, ahead of the boxes
        // that setInputCount appends.
        inputEdit = new EditText(getContext());
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // A 1×1-pixel size keeps the field present for focus and keyboard input while it is
        // practically invisible.
        inputEdit.setLayoutParams(new LayoutParams(1, 1));
        inputEdit.setLines(1);
        inputEdit.clearFocus();
        addView(inputEdit);
        // Without attributes, the size, colour, background and text size fields stay 0, and no
        // boxes exist until setInputCount is called.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputGroup);
            if (typedArray != null) {
                inputWidth = typedArray.getDimensionPixelOffset(R.styleable.InputGroup_input_width, 0);
                inputHeight = typedArray.getDimensionPixelOffset(R.styleable.InputGroup_input_height, 0);
                inputPadding = typedArray.getDimensionPixelOffset(R.styleable.InputGroup_input_padding, 0);
                inputBackground = typedArray.getResourceId(R.styleable.InputGroup_input_background, R.drawable.selector_bg_input_code);
                inputColor = typedArray.getColor(R.styleable.InputGroup_input_color, Color.WHITE);
                inputTextSize = typedArray.getDimensionPixelSize(R.styleable.InputGroup_input_size, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
                hideKeyboardOnFinish = typedArray.getBoolean(R.styleable.InputGroup_isFinishHideKeyboard, true);

                // An attribute value of 0 is treated as unset and replaced by the library's
                // dimension resource.
                if (inputWidth == 0) {
                    inputWidth = getResources().getDimensionPixelOffset(R.dimen.input_code_w);
                }
                if (inputHeight == 0) {
                    inputHeight = getResources().getDimensionPixelOffset(R.dimen.input_code_h);
                }
                if (inputPadding == 0) {
                    inputPadding = getResources().getDimensionPixelOffset(R.dimen.padding_7);
                }
                // Called after the defaults above because createInputView reads the width, height,
                // padding, colour, background and text size fields; a count of 0 creates no boxes.
                int count = typedArray.getInteger(R.styleable.InputGroup_input_count, 0);
                setInputCount(count);
                typedArray.recycle();
            }
        }
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including setText(null) from clearInputs, so the boxes
                // mirror the hidden text.
                updateInputs();
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateInputs();
                }
                // Returning false leaves the event unconsumed, so the framework's default handling
                // of the action still runs.
                return false;
            }
        });
    }

    /**
     * Resets every box, then copies the hidden text one character per box. Example with 4 boxes:
     * text "123" leaves index at 2, and the increment makes it 3, so box 3 is enabled and
     * onTextChanged("123") fires. Text "1234" ends at 3, becomes 4, and completion is reported
     * instead. Empty text yields index 0, which enables the first box.
     */
    private void updateInputs() {
        for (TextView views : textViews) {
            views.setEnabled(false);
            views.setText("");
        }
        char[] inputArray = inputEdit.getText().toString().toCharArray();
        int index = -1;
        for (char input : inputArray) {

            index++;

            // Guards against text longer than the box count; stepping index back keeps the final
            // increment one past the last box.
            if (index >= textViews.size()) {
                index--;
                break;
            }
            TextView textView = textViews.get(index);
            textView.setText(String.valueOf(input));
        }

        index++;//叠加最后移动的一位
        // On completion onTextChanged is not called; the listener gets onComplete alone.
        if (index >= textViews.size()) {
            notifyCompletion();
        } else {
            if (inputListener != null) {
                inputListener.onTextChanged(inputEdit.getText().toString());
            }
            textViews.get(index).setEnabled(true);
        }

    }

    /**
     * 清空输入
     */
    public void clearInputs() {
        for (TextView textView : textViews) {
            textView.setEnabled(false);
            textView.setText("");
        }
        // Clearing the text triggers afterTextChanged, so updateInputs then enables the first box
        // and reports an empty string to the listener.
        inputEdit.setText(null);
    }

    /**
     * 下一个输入框获取焦点并弹出输入键盘
     */
    public void focusNextInput() {
        // Picks the first empty box, or the last box when all are filled, as the one to mark
        // enabled.
        TextView currentView = null;
        for (TextView textView : textViews) {
            String result = textView.getText().toString();
            if (TextUtils.isEmpty(result)) {
                currentView = textView;
                break;
            }
        }
        if (currentView == null) {
            currentView = textViews.get(textViews.size() - 1);
        }
        if (currentView != null) {
            currentView.setEnabled(true);
            // Focus goes to the hidden EditText, since the boxes take no input themselves.
            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) currentView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
            // already shown can hide it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (inputListener != null) {
            inputListener.onTextChanged(inputEdit.getText().toString());
        }
    }

    /**
     * 设置验证码的位数
     */
    public void setInputCount(int count) {

        // The filter caps the hidden text at count characters. The boxes of an earlier count are
        // removed first, so the boxes always match the filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(count)};
        inputEdit.setFilters(filters);
        for (TextView textView : textViews) {
            removeView(textView);
        }
        textViews.clear();

        for (int index = 0; index < count; index++) {
            TextView groupTextView = createInputView(index);
            addView(groupTextView);
            textViews.add(groupTextView);

            // Only the last box gets IME_ACTION_DONE; every earlier box gets IME_ACTION_NEXT.
            if (index == count - 1) {
                groupTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                groupTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        }
    }

    /**
     * Builds one display box and stores pos as its tag; boxes start disabled until updateInputs or
     * focusNextInput enables one.
     */
    private TextView createInputView(int pos) {
        TextView textView = new TextView(getContext());
        textView.setEnabled(false);
        textView.setLines(1);
        textView.setTextColor(inputColor);
        textView.setBackgroundResource(inputBackground);
        textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        textView.setTag(pos);
        textView.setGravity(Gravity.CENTER);
        // inputTextSize is already in pixels from getDimensionPixelSize, so the PX unit keeps it
        // from being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.inputTextSize);
        LayoutParams params = new LayoutParams(inputWidth, inputHeight);
        // Only boxes after the first get a left margin, so n boxes span n×inputWidth plus
        // (n−1)×inputPadding; for example, 4 boxes of 40 px with 7 px padding span 181 px.
        if (pos > 0) {
            params.setMargins(inputPadding, 0, 0, 0);
        }
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focusNextInput();
            // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to
            // this view; the touch only serves to open input.
            return false;
        }
        return super.onTouchEvent(event);
    }

    private void notifyCompletion() {
        if (inputListener != null) {
            inputListener.onComplete(getGroupText());
        }
        if (hideKeyboardOnFinish) {
            InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }

    }

    /**
     * Returns the hidden EditText's text, which is shorter than the box count while input is
     * incomplete.
     */
    public String getGroupText() {
        return inputEdit.getText().toString();
    }

    /**
     * onTextChanged receives the partial text after each edit or focus request; onComplete
     * receives the full text once every box is filled.
     */
    public interface InputListener {
        void onComplete(String result);

        void onTextChanged(String result);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

}
