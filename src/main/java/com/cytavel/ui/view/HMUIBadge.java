/*
 * Draws a badge as a styled text view: a dot or counter (mode 0), a small tag (mode 1) or a large
 * tag (mode 2). Attributes and each setter feed updateBackground, which rebuilds the
 * GradientDrawable background, text, text size and typeface. It then registers a one-shot global
 * layout listener, and applyLayoutByMode uses it to set padding and fixed sizes on the layout
 * params after the next layout pass.
 */
package com.cytavel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.cytavel.ui.R;

/**
 * Description:标签控件，包含3种展示模式：0 点，1 小标签，2 大标签
 */
public class HMUIBadge extends AppCompatTextView {

    /**
     * Sizes below are in dp and pass through dpToPx or TypedValue.COMPLEX_UNIT_DIP before use.
     */
    private final int sizeSmall = 7;
    private final int sizeMedium = 10;
    private final int sizeLarge = 12;
    private final int sizeXLarge = 14;

    private final int maxHeight = 20;

    private final int textStyleDefault = 1;
    final private int inputTypeAlt=2;

    private final int textSizeDp = 4;

    /**
     * Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so three
     * corners round by 10dp and bottom-left by only 1dp. Instance initializers run after the
     * superclass constructor, so getContext() is already set.
     */
    private final float[] cornerRadiiSmall = {
            dpToPx(getContext(), 10), dpToPx(getContext(), 10),
            dpToPx(getContext(), 10), dpToPx(getContext(), 10),
            dpToPx(getContext(), 10), dpToPx(getContext(), 10),
            dpToPx(getContext(), 1), dpToPx(getContext(), 1)
    };

    private final float[] cornerRadiiLarge = {
            dpToPx(getContext(), 12), dpToPx(getContext(), 12),
            dpToPx(getContext(), 12), dpToPx(getContext(), 12),
            dpToPx(getContext(), 12), dpToPx(getContext(), 12),
            dpToPx(getContext(), 1), dpToPx(getContext(), 1)
    };

    private final int modeNone = 0;

    final private int textStyleBold=1;

    final private int colorUnset=-1;

    /**
     * Extra dp for the white stroke, added to heights and (halved) to side padding;
     * updateBackground sets it to 2 when hasStroke is on.
     */
    private int badgeSize=0;

    /**
     * 0 dot, 1 small tag, 2 large tag; any other value skips text size, radii and layout sizing.
     */
    private int badgeMode=0;

    /**
     * -1 means unset; only when both ends hold a color does the background become a left-to-right
     * gradient that ignores backgroundColor.
     */
    private int leftColor=-1;
    private int rightColor=-1;

    //字体样式，默认为粗体
    private int textStyle=textStyleBold;

    //背景色
    private int backgroundColor=getResources().getColor(R.color.hmui_config_color_F72626);
    //标签内容
    private String badgeText="";

    //标签是否有白色边框
    private boolean hasStroke=false;


    public HMUIBadge(Context context) {
        this(context,null);
    }

    public HMUIBadge(Context context, AttributeSet attrs) {
       this(context,attrs,0);
    }

    public HMUIBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context,attrs);

    }

    /**
     * Without attrs the mode stays 0. With attrs, a missing badgeMode reads as -1 and a missing
     * background color as -1, which updateBackground maps to the default red; missing text keeps
     * the empty string.
     */
    private void loadAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.HMUIBadge);
            badgeMode=typedArray.getInt(R.styleable.HMUIBadge_badgeMode,-1);
            leftColor=typedArray.getColor(R.styleable.HMUIBadge_leftColor,-1);
            rightColor=typedArray.getColor(R.styleable.HMUIBadge_rightColor,-1);
            textStyle=typedArray.getInt(R.styleable.HMUIBadge_badgeTextStyle,textStyle);
            backgroundColor=typedArray.getColor(R.styleable.HMUIBadge_badgeBackgroundColor,-1);
            hasStroke=typedArray.getBoolean(R.styleable.HMUIBadge_badgeStrokeWhite,false);
            badgeText=typedArray.getString(R.styleable.HMUIBadge_badgeText)==null?badgeText:typedArray.getString(R.styleable.HMUIBadge_badgeText);
            typedArray.recycle();
        }
        updateBackground();
    }

    /**
     * 设置背景、文本样式，并在布局完成后设置布局参数
     */
    private void updateBackground(){

        GradientDrawable shape=new GradientDrawable();

        //左右颜色都设置时，背景色为渐变色
        if(rightColor!=-1&&leftColor!=-1){
            shape=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{leftColor,rightColor});
        }else{
            //设置背景色-- 常规模式
            if(backgroundColor==-1){
                shape.setColor(getResources().getColor(R.color.hmui_config_color_F72626));
            }else{
                shape.setColor(backgroundColor);
            }
        }
        switch (badgeMode){
            case 0: //点
                // A dot holds at most two characters; text such as "100" becomes three spaced
                // dots, which applyDotLayout then sizes as wide text.
                if(badgeText.length()>2){
                    badgeText="· · ·";
                }
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeMedium);
                // 10dp rounds every corner, so the 14dp-high dot becomes a circle or pill.
                shape.setCornerRadius(dpToPx(getContext(),10));
                break;
            case 1: //小标签
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeMedium);
                shape.setCornerRadii(cornerRadiiSmall);
                break;
            case 2: //大标签
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,sizeLarge);
                shape.setCornerRadii(cornerRadiiLarge);
                break;
            default:
        }

        //设置白色边框
        if(hasStroke){
            // badgeSize 2 adds 2dp to each height and 1dp to each side padding in the layout
            // methods.
            shape.setStroke(dpToPx(getContext(),1),Color.WHITE);
            badgeSize=2;
        }
        //设置文本内容
        setText(badgeText);
        //设置文本颜色
        setTextColor(Color.WHITE);
        //set text gravity
        setGravity(Gravity.CENTER);
        // 1 gives bold; any other value is passed to setInputType as input-type flags, and the
        // typeface is not changed.
        if(textStyle==textStyleBold){
            setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            setInputType(textStyle);
        }
        //设置背景
        setBackgroundDrawable(shape);
        // Layout params exist only once the view is attached, so sizing waits for the next global
        // layout; the listener removes itself so it runs once per call.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        applyLayoutByMode();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }
    /**
     * Truncates to whole pixels, e.g. 7dp at density 2.75 is 19.25, giving 19px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    private void applyLayoutByMode() {
        switch (badgeMode) {
            case 0:
                applyDotLayout();
                break;
            case 1:
            case 2:
                applyTextLayout();
                break;
        }
    }
    /**
     * Without stroke: empty text gives a 7dp square, one character a 14dp square with 4dp side
     * padding, longer text wraps width at 14dp high; with stroke these become 9dp, 16dp and 5dp.
     */
    private void applyDotLayout() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (null == layoutParams) {
            layoutParams = new ViewGroup.LayoutParams(0, 0);
        }

        int length = badgeText.length();

        if (length == 0) {
            // Integer division: 14 / 2 = 7, and badgeSize / 2 is 0 or 1.
            layoutParams.width = dpToPx(getContext(), badgeSize + sizeXLarge / 2);
            layoutParams.height = dpToPx(getContext(), badgeSize + sizeXLarge / 2);
        } else if (length == 1) {
            setPadding(dpToPx(getContext(), badgeSize / 2 + textSizeDp), 0, dpToPx(getContext(), badgeSize / 2 + textSizeDp), 0);
            layoutParams.width = dpToPx(getContext(), badgeSize + sizeXLarge);
            layoutParams.height = dpToPx(getContext(), badgeSize + sizeXLarge);
        } else {
            setPadding(dpToPx(getContext(), badgeSize / 2 + textSizeDp), 0, dpToPx(getContext(), badgeSize / 2 + textSizeDp), 0);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = dpToPx(getContext(), badgeSize + sizeXLarge);
        }

        setLayoutParams(layoutParams);
    }

    /**
     * Mode 1 pads 4dp per side at 14dp high; mode 2 pads 7dp at 20dp high; width wraps the text.
     */
    private void applyTextLayout() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(0, 0);
        }

        if (badgeMode == 1) {
            setPadding(dpToPx(getContext(), badgeSize / 2 + textSizeDp), 0, dpToPx(getContext(), badgeSize / 2 + textSizeDp), 0);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = dpToPx(getContext(), badgeSize + sizeXLarge);
        } else {
            setPadding(dpToPx(getContext(), badgeSize / 2 + sizeSmall), 0, dpToPx(getContext(), badgeSize / 2 + sizeSmall), 0);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = dpToPx(getContext(), badgeSize + maxHeight);
        }

        setLayoutParams(layoutParams);
    }

    /**
     * 设置标签模式和文本
     * @param key 标签模式
     * @param text 标签文本
     */
    public void setBadge(int key, String text){
        // Stored as given, so text must be non-null for key 0, where its length is read.
        badgeText=text;
        badgeMode=key;
        //标签样式变化后，重新设置
        updateBackground();
    }

    /**
     * 设置背景色
     * @param backgroundColorId
     */
    public void setBackGroundColor(int backgroundColorId){

        // -1 is ignored; any other value is a color resource id.
        if(backgroundColorId==colorUnset){
            return;
        }
        backgroundColor=getResources().getColor(backgroundColorId);
        //标签样式变化后，重新设置
        updateBackground();
    }

    /**
     * 设置渐变色
     * @param leftColorId
     * @param rightColorId
     */
    public void setGradientColors(int leftColorId,int rightColorId){
        // Both ids are required; the gradient then overrides backgroundColor.
        if(leftColorId==-1||rightColorId==-1){
            return;
        }

        leftColor=getResources().getColor(leftColorId);
        rightColor=getResources().getColor(rightColorId);
        //标签样式变化后，重新设置
        updateBackground();
    }

    /**
     * 设置是否带有白框
     * @param hasStroke true:有白框  false:没有白框
     */
    public void setStroke(boolean hasStroke){
        if(hasStroke){
            this.hasStroke=true;
        }else{
            this.hasStroke=false;
        }
        //标签样式变化后，重新设置
        updateBackground();
    }

    /**
     * 设置标签中间文章字体样式
     * @param textStyle 样式
     */
    public void setTextStyle(int textStyle){
        // 0 is ignored; 1 selects bold and other values take the setInputType branch.
        if(textStyle==0){
            return;
        }
        this.textStyle=textStyle;
        //标签样式变化后，重新设置
        updateBackground();
    }

    /**
     * 设置标签提示文本
     * @param badgeText 标签提示文本
     */
    public void setBadgeText(String badgeText){
        // Null or empty text is ignored, so clearing the text goes through setBadge, where an
        // empty string in mode 0 gives a plain 7dp dot.
        if(TextUtils.isEmpty(badgeText)){
            return;
        }
        this.badgeText=badgeText;
        //标签样式变化后，重新设置
        updateBackground();
    }
}
