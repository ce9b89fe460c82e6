/*
 * Draws a fixed-size check box as a ViewGroup of three stacked children: a border/fill view, a
 * check icon and a translucent white overlay for the disabled state. boxState (0 unchecked, 1
 * checked, 2 disabled), size and shape drive initViews, which recomputes size and corner radius,
 * restyles each child, sets visibility and adds the children. Clicks and setters call
 * removeAllViews before initViews, because adding a child that still has a parent throws.
 * onMeasure and onLayout give the box and each child the same square.
 */
package com.cytavel.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytavel.ui.R;

/**
 * Description:复选框控件
 */
public class HMUICheckBox extends ViewGroup implements View.OnClickListener{

    private final int noValue=-1;

    //半透明白色遮罩，禁用状态时显示
    private final View checkedOverlayView;

    //复选框背景及边框
    private final View borderView;

    //选中图标
    private final ImageView iconView;

    /**
     * Checked fill; replaced by the checkedBackGroundColor attribute unless that reads as -1.
     */
    private int checkedBackgroundColor = getResources().getColor(R.color.hmui_config_color_0088FF);

    private final int strokeWidth=dpToPx(getContext(),1);
    private final int smallRadius=dpToPx(getContext(),4);

    /**
     * Side for size option 0; maxSize is the side for other options and the radius of the round
     * shape.
     */
    private final int minSize=dpToPx(getContext(),16);

    private final int maxSize=dpToPx(getContext(),20);

    //0:小尺寸
    private int boxSizeOption =0;

    //0:圆形
    private int boxShape =0;

    //0:未选中 1:选中 2:禁用
    private int boxState =0;

    /**
     * 20dp for shape 0, at least half of either side so the rounded rectangle turns into a circle;
     * otherwise 4dp.
     */
    private int cornerRadius;

    private int boxSize;

    /**
     * Mirrors states 0 and 1 and decides which way onClick toggles; state 2 leaves it unchanged.
     */
    private boolean checked;

    private OnCheckedChangedListener checkedListener;


    public HMUICheckBox(Context context) {
        this(context,null);
    }

    public HMUICheckBox(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Children are created first because initViews styles and adds them.
     */
    public HMUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkedOverlayView=new View(getContext());
        borderView=new View(getContext());
        iconView=new ImageView(getContext());


        if(attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.HMUICheckBox);
            // Read with getInt as a raw color; -1, also the default for a missing attribute, keeps
            // the preset blue.
            if(typedArray.getInt(R.styleable.HMUICheckBox_checkedBackGroundColor,-1)==-1){
                checkedBackgroundColor=checkedBackgroundColor;
            }else {
                checkedBackgroundColor=typedArray.getInt(R.styleable.HMUICheckBox_checkedBackGroundColor,-1);
            }
            this.boxSizeOption =typedArray.getInt(R.styleable.HMUICheckBox_checkBoxSize, boxSizeOption);
            this.boxShape =typedArray.getInt(R.styleable.HMUICheckBox_checkBoxShape, boxShape);
            this.boxState =typedArray.getInt(R.styleable.HMUICheckBox_checkBoxState, boxState);
            typedArray.recycle();
        }

        initViews();

    }

    private void initViews(){

        if(boxSizeOption ==0){
            boxSize=minSize;
        }else{
            boxSize=maxSize;
        }

        if(boxShape ==0){
            cornerRadius=maxSize;
        }else{
            cornerRadius=smallRadius;
        }

        styleCheckedOverlay();
        styleBorder();
        styleIcon();

        // Only states 0 and 1 register the click listener, so a box created disabled does not
        // toggle.
        switch (boxState){
            case 1: //选中
                checkedOverlayView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                checked=true;
                setOnClickListener(this);
                break;
            case 2: //禁用
                iconView.setVisibility(View.GONE);
                checkedOverlayView.setVisibility(View.VISIBLE);
                break;
            case 0: //未选中
                checkedOverlayView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                checked=false;
                setOnClickListener(this);
                break;
        }

        // Add order is drawing order, so the overlay paints over border and icon.
        addView(borderView);
        addView(iconView);
        addView(checkedOverlayView);
    }

    private void styleCheckedOverlay(){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.hmui_config_color_70_white));
        shape.setCornerRadius(cornerRadius);
        checkedOverlayView.setBackgroundDrawable(shape);
        ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(boxSize, boxSize);
        checkedOverlayView.setLayoutParams(viewLayoutParams);
    }

    private void styleBorder(){
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        // Unchecked: gray stroke on white; disabled: gray stroke on a light fill; other states:
        // checkedBackgroundColor without stroke.
        if(boxState ==0){
            gradientDrawable.setStroke(strokeWidth,getResources().getColor(R.color.hmui_config_color_BCC4CC));
            gradientDrawable.setColor(getResources().getColor(R.color.hmui_config_color_white));
        }else if(boxState ==2){
            gradientDrawable.setStroke(strokeWidth,getResources().getColor(R.color.hmui_config_color_BCC4CC));
            gradientDrawable.setColor(getResources().getColor(R.color.hmui_config_color_F0F3F5));
        }else{
            gradientDrawable.setColor(checkedBackgroundColor);
        }

        borderView.setBackgroundDrawable(gradientDrawable);
        ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(boxSize, boxSize);
        borderView.setLayoutParams(viewLayoutParams);
    }

    private void styleIcon(){
        Resources resources=getContext().getResources();
        Drawable drawable;
        if(boxSizeOption ==0){
            drawable=resources.getDrawable(R.drawable.hmui_check_min);
        }else{
            drawable=resources.getDrawable(R.drawable.hmui_check_max);
        }

        // Set as background so the drawable stretches over the whole square.
        iconView.setBackgroundDrawable(drawable);

        ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(boxSize, boxSize);
        iconView.setLayoutParams(viewLayoutParams);
    }


    /**
     * Children are never measured; layout() sets their bounds directly to the box square.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        borderView.layout(0, 0, boxSize, boxSize);
        iconView.layout(0, 0, boxSize, boxSize);
        checkedOverlayView.layout(0, 0, boxSize, boxSize);
    }

    /**
     * Measure specs are ignored, e.g. size option 1 measures 20dp by 20dp regardless of the
     * parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(boxSize, boxSize);
    }

    /**
     * Toggles between 1 and 0, rebuilds the children, then reports the new state so listeners see
     * updated visuals.
     */
    @Override
    public void onClick(View v) {
        if(!checked){
            boxState =1;
            removeAllViews();
            initViews();
        }else{
            boxState =0;
            removeAllViews();
            initViews();
        }

        if(checkedListener!=null){
            checkedListener.onCheckedChanged(boxState);
        }
    }

    /**
     * 设置选中背景色
     * @param backgroundColorId 选中背景色值
     */
    public void setCheckdedBackgroundColor(int backgroundColorId){
        // Takes a color resource id; the fill shows only while checked.
        checkedBackgroundColor=getResources().getColor(backgroundColorId);
        //设置成功后，重新布局
        removeAllViews();
        initViews();
    }

    /**
     * 设置复选框形状，默认圆形
     * @param shape 默认圆形
     */
    public void setCheckBoxShape(int shape){
        // 0 gives a circle, any other value 4dp corners.
        this.boxShape =shape;
        //设置成功后，重新布局
        removeAllViews();
        initViews();
    }

    /**
     * 设置复选框尺寸
     * @param size 尺寸选项，0为小尺寸
     */
    public void setCheckBoxSize(int size){
        // 0 gives the 16dp box with the small icon, any other value 20dp with the large icon.
        this.boxSizeOption =size;
        //设置成功后，重新布局
        removeAllViews();
        initViews();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        checkedListener=onCheckedChangedListener;
    }

    /**
     * Receives boxState after a click: 1 checked, 0 unchecked.
     */
    public interface OnCheckedChangedListener{
        void onCheckedChanged(int state);
    }
}
