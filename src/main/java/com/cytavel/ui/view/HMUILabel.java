/*
 * Styles a text label from preset color schemes (colorStyle 0–17), with explicit background,
 * stroke, text and gradient colors taking precedence. Attributes and setters fill the fields, and
 * each change calls applyStyle, which picks the preset colors, merges overrides, builds a rounded
 * GradientDrawable and sets text size, color and typeface. It then registers a one-shot global
 * layout listener that calls applyPadding, which sets padding and a fixed height by mode once
 * layout params exist.
 */
package com.cytavel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.cytavel.ui.R;

/**
 *Description:简单文本标签
 */

public class HMUILabel extends AppCompatTextView {
    /**
     * -1 marks unset colors, mode, colorStyle and radius.
     */
    private final int noColor=-1;

    /**
     * dpToPx truncates this to 0px at density 1 and 1px at density 2; it is both stroke width and
     * bottom padding.
     */
    private final float strokeWidthDp=0.5f;

    private final int defaultStyle=0;

    private final int styleBold=1;

    /**
     * Default corner radius in dp, converted once in applyStyle when radius is unset.
     */
    private final int radiusSmall =4;

    private final int paddingSmall=6;

    private final int textSizeSmall = 11;
    private final int textSizeLarge = 14;

    private final int heightSmall=16;
    private final int heightLarge=24;

    //字体样式，默认为非粗体
    private int textStyle=defaultStyle;
    /**
     * Explicit text color; while -1 the preset's text color is used.
     */
    private int textColor = noColor;
    private int leftColor=noColor;
    private int rightColor=noColor;
    private int strokeColor = noColor;
    /**
     * 0 is the small size; -1 and every other value give the large size.
     */
    private int mode =noColor;

    private int colorStyle = noColor;
    /**
     * Corner radius in pixels; -1 is replaced by 4dp converted to pixels.
     */
    private int radius = noColor;
    private int backgroundColor =noColor;

    /**
     * Set by the matching setters; loadAttributes skips one attribute read while a flag is true,
     * then clears it.
     */
    private boolean textColorSet =false;
    private boolean strokeColorSet =false;
    private boolean backgroundColorSet = false;

    public HMUILabel(Context context) {
        this(context,null);
    }

    public HMUILabel(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public HMUILabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context,attrs);
    }

    /**
     * Without attrs the color, mode, style and radius fields keep -1, giving the blue regular
     * preset in the large size with a 4dp radius.
     */
    private void loadAttributes(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.HMUILabel);
            textStyle=typedArray.getInt(R.styleable.HMUILabel_labelTextStyle,textStyle);
            leftColor=typedArray.getColor(R.styleable.HMUILabel_labelLeftColor,leftColor);
            rightColor=typedArray.getColor(R.styleable.HMUILabel_labelRightColor,rightColor);

            if(!textColorSet){
                textColor=typedArray.getColor(R.styleable.HMUILabel_labelTextColor, textColor);
            }else{
                textColorSet = false;
            }

            if(!backgroundColorSet){
                backgroundColor =typedArray.getColor(R.styleable.HMUILabel_labelBackgroundColor, backgroundColor);
            }else{
                backgroundColorSet =false;
            }
            if(!strokeColorSet){
                strokeColor =typedArray.getColor(R.styleable.HMUILabel_labelStrokeColor,strokeColor);
            }else{
                strokeColorSet =false;
            }

            mode =typedArray.getInt(R.styleable.HMUILabel_labelMode, mode);
            colorStyle =typedArray.getInt(R.styleable.HMUILabel_labelColorStyle, colorStyle);
            // Read with getInt, so the attribute is a plain pixel count rather than a dimension.
            radius =typedArray.getInt(R.styleable.HMUILabel_labelRadius, radius);

            typedArray.recycle();
        }
        applyStyle();
    }

    private void applyStyle(){
        int defaultColor = noColor;//背景色
        int defaultBorderColor=noColor;//描边色
        int defaultTextColor = noColor;//字体色

        //各种预设样式 0~17，未匹配的使用蓝色常规样式
        switch (colorStyle) {

            // Cases are grouped by color, not numeric order; 12 has no case and, like -1, falls to
            // the blue regular default. Only 2, 8, 11, 14 and 17 set a border color.
            case 13: //蓝色中等
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_blue_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_blue_medium);
                break;
            case 14: //蓝色描边
                defaultColor=getResources().getColor(R.color.hmui_label_text_color_white);
                defaultBorderColor=getResources().getColor(R.color.hmui_label_stroke_color_blue);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_blue_medium);
                break;
            case 0: //红色常规
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_red_regular);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_white);
                break;
            case 1: //红色中等
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_red_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_red_regular);
                break;
            case 2: //红色描边
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_white);
                defaultBorderColor=getResources().getColor(R.color.hmui_label_stroke_color_red);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_red_regular);
                break;
            case 3: //橙色常规
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_orange_regular);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_white);
                break;
            case 4: //橙色中等
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_orange_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_orange_regular);
                break;
            // Shares case 4's background and differs only in text color.
            case 5:
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_orange_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_orange_medium);
                break;
            case 9: //绿色常规
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_green_regular);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_white);
                break;
            case 10: //绿色中等
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_green_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_green_regular);
                break;
            case 11: //绿色描边
                defaultColor=getResources().getColor(R.color.hmui_label_text_color_white);
                defaultBorderColor=getResources().getColor(R.color.hmui_label_stroke_color_green);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_green_medium);
                break;
            case 6: //黄色常规
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_yellow_regular);
                defaultTextColor=getResources().getColor(R.color.hmui_label_background_color_white);
                break;
            case 7: //黄色中等
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_yellow_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_yellow_regular);
                break;
            case 8: //黄色描边
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_yellow_medium);
                defaultBorderColor=getResources().getColor(R.color.hmui_label_stroke_color_yellow);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_yellow_medium);
                break;
            case 15: //灰色常规
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_gray_regular);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_white);
                break;
            case 16: //灰色中等
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_gray_medium);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_gray);
                break;
            case 17: //灰色描边
                defaultColor=getResources().getColor(R.color.hmui_label_text_color_white);
                defaultBorderColor=getResources().getColor(R.color.hmui_label_stroke_color_gray);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_gray);
                break;
            default:
                defaultColor=getResources().getColor(R.color.hmui_label_background_color_blue_regular);
                defaultTextColor=getResources().getColor(R.color.hmui_label_text_color_white);
                break;
        }

        // Unset colors take the preset defaults for this pass only. The fields stay noColor, so a
        // later colorStyle change replaces them.
        int shownBackgroundColor=backgroundColor==noColor?defaultColor:backgroundColor;
        int shownStrokeColor=strokeColor==noColor?defaultBorderColor:strokeColor;
        int shownTextColor=textColor==noColor?defaultTextColor:textColor;

        // The converted value is stored back, so later passes reuse it; at density 3, 4dp becomes
        // 12px.
        if(radius==-1){
            radius=dpToPx(getContext(), radiusSmall);
        }

        GradientDrawable shape=new GradientDrawable();

        // A gradient needs both ends and replaces the fill, but the stroke below can still be
        // added.
        if(rightColor!=-1&&leftColor!=-1){
            shape=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{leftColor,rightColor});
        }else{
            shape.setColor(shownBackgroundColor);
        }

        //描边
        if (shownStrokeColor != noColor) {
            // Reached only with a bordered preset or an explicit stroke color.
            shape.setStroke(dpToPx(getContext(),strokeWidthDp),shownStrokeColor);
        }

        shape.setCornerRadius(radius);

        //0:小尺寸
        if(mode == 0){
            // TextView.setTextSize(float) uses sp, so these are 11sp and 14sp.
            setTextSize(textSizeSmall);
        }else{
            setTextSize(textSizeLarge);
        }
        setTextColor(shownTextColor);

        setGravity(Gravity.CENTER);
        // Only 1 is bold; other values reset to the default typeface, so leaving bold takes
        // effect.
        if(textStyle==styleBold){
            setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            setTypeface(Typeface.DEFAULT);
        }
        setBackgroundDrawable(shape);

        // Sizing waits for the next global layout, when layout params exist; the listener removes
        // itself so each applyStyle call sizes once.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        applyPadding();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

    }
    /**
     * Truncates to whole pixels, e.g. 0.5dp at density 1.5 gives 0.75, cast to 0.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Mode 0 pads 4dp per side at 16dp high, other modes 6dp at 24dp; width wraps the text, and
     * the stroke-width bottom padding shrinks the centering area from below.
     */
    private void applyPadding(){
        int strokeWidth=dpToPx(getContext(),strokeWidthDp);

        int sizeThreePaddingSmall=dpToPx(getContext(),paddingSmall);
        int sizeFourPaddingSmall=dpToPx(getContext(),4);

        ViewGroup.LayoutParams viewLayoutParams =getLayoutParams();
        // A label without params gets new ones, attached by setLayoutParams below.
        if(viewLayoutParams==null){
            viewLayoutParams=new ViewGroup.LayoutParams(0,0);
        }

        if(mode ==0){
            setPadding(sizeFourPaddingSmall, 0, sizeFourPaddingSmall, strokeWidth);
            viewLayoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
            viewLayoutParams.height=dpToPx(getContext(),heightSmall);
        }else{
            setPadding(sizeThreePaddingSmall, 0, sizeThreePaddingSmall, strokeWidth);
            viewLayoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
            viewLayoutParams.height=dpToPx(getContext(),heightLarge);
        }

        setLayoutParams(viewLayoutParams);

    }

    /**
     * Takes a color resource id; -1 is ignored, and the result overrides every preset background.
     */
    public void setLabelBackgroundColor(int labelBackgroundColor){
        if(labelBackgroundColor==noColor){
            return;
        }

        backgroundColor=getResources().getColor(labelBackgroundColor);
        backgroundColorSet =true;
        applyStyle();
    }

    /**
     * Both ids are required; the gradient replaces the fill but keeps any stroke.
     */
    public void setGradientColors(int leftColorId,int rightColorId){
        if(leftColorId==-1||rightColorId==-1){
            return;
        }
        leftColor=getResources().getColor(leftColorId);
        rightColor=getResources().getColor(rightColorId);
        applyStyle();
    }

    /**
     * Resolves a color resource id; it adds an outline even to presets without one.
     */
    public void setLabelStrokeColor(int strokeColorIndex){
        if(strokeColorIndex==noColor){
            return;
        }
        strokeColor =getResources().getColor(strokeColorIndex);
        strokeColorSet =true;
        applyStyle();
    }

    /**
     * 0 is ignored; 1 gives bold and any other value the default typeface.
     */
    public void setTextStyle(int textStyle){
        if(textStyle==0){
            return;
        }
        this.textStyle=textStyle;
        applyStyle();
    }

    /**
     * Unlike the other color setters, this stores the argument without a resource lookup, so it
     * must already be a color value.
     */
    public void setLabelTextColor(int labelTextColorIndex){
        if(labelTextColorIndex==noColor){
            return;
        }
        textColor = labelTextColorIndex;
        textColorSet =true;
        applyStyle();
    }

    /**
     * Values outside 0–17 are ignored; 12 is accepted but shows the blue default.
     */
    public void setColorStyle(int style){
        if(style<0||style>17){
            return;
        }
        colorStyle = style;
        applyStyle();
    }
}
