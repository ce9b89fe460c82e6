/*
 * Draws a fixed-size on/off switch from three child views built in code: a rounded background, a
 * round thumb and a loading spinner, each placed at hard-coded pixel rectangles in onLayout. A
 * click on the background or thumb reaches onClick, which either flips the state through
 * toggleWithAnimation or, in MODEL_LOADING, parks the switch in STATE_LOADING with the spinner
 * shown until the caller invokes onLoadingFinished. toggleWithAnimation writes the new state
 * before its 200 ms animation runs and then reports it to the single listener. onLayout reads
 * state, so any relayout puts the thumb at its resting position.
 */
package com.cytavel.ui.view;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytavel.ui.R;

public class HMUISwitch extends FrameLayout implements View.OnClickListener{

    private View backgroundView;
    private View thumbView;
    private HMUICheckBoxLoading loadingView;
    private OnSwitchCheckedChangedListener listener;
    /**
     * Field initializers run after the FrameLayout constructor, so getResources and getContext are
     * already usable here. switchBackgroundColor is the on color; offColor is the background's
     * resting color and one end of every color fade.
     */
    private final int thumbColor = getResources().getColor(R.color.hmui_config_color_white);
    private final int offColor = getResources().getColor(R.color.hmui_config_color_E1E6EB);
    private int switchBackgroundColor = getResources().getColor(R.color.hmui_config_color_0088FF);

    private final int noneValue = -1;
    private final int zeroValue = 0;
    /**
     * dpToPx truncates toward zero, so at a density of 2.75 one dp gives 2 px, not 3. The thumb's
     * top and bottom stay at these fixed values; only its left and right edges move.
     */
    private final int thumbMarginTop = dpToPx(getContext(), 1);
    private final int loadingMargin = dpToPx(getContext(), 7);
    private final int cornerRadius = dpToPx(getContext(), 20);
    private final int loadingSize = dpToPx(getContext(), 23);
    private final int thumbSize = dpToPx(getContext(), 28);
    private final int thumbBottom = dpToPx(getContext(), 29);
    private final int height = dpToPx(getContext(), 30);
    private final int width = dpToPx(getContext(), 50);

    public static final int MODEL_NORMAL = 0;
    public static final int MODEL_LOADING = 1;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_LOADING = 2;

    /**
     * 开关状态
     */
    private int state = 0;

    /**
     * Only equality with MODEL_LOADING is tested, so any other value behaves like MODEL_NORMAL.
     */
    private int model = MODEL_NORMAL;


    public HMUISwitch(Context context) {
        this(context, null);
    }

    public HMUISwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HMUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HMUISwitch);
            // The field still holds its initializer value at this point, so the attribute is read
            // whenever attrs is present; if the attribute is absent, the initializer color stays.
            if (switchBackgroundColor == getResources().getColor(R.color.hmui_config_color_0088FF)) {
                switchBackgroundColor = typedArray.getInt(R.styleable.HMUISwitch_switchBackgroundColor, switchBackgroundColor);
            }
            model = typedArray.getInt(R.styleable.HMUISwitch_switchModel, MODEL_NORMAL);

            typedArray.recycle();
        }
        initBackgroundView();
        initThumbView();
        initLoadingView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children get fixed pixel rectangles and their layout params are ignored. The thumb
        // lands at the position that matches the current state on every layout pass.
        backgroundView.layout(0, 0, width, height);
        // ON places the thumb from 21 to 49 dp and OFF from 1 to 29 dp, exactly 20 dp apart, which
        // matches the 0 to 20 range animated in toggleWithAnimation. STATE_LOADING takes the else
        // branch, so the thumb stays on the left while the spinner shows.
        if (state == STATE_ON) {
            thumbView.layout(dpToPx(getContext(), 21), thumbMarginTop, dpToPx(getContext(), 49), thumbBottom);
        } else {
            thumbView.layout(thumbMarginTop, thumbMarginTop, thumbBottom, thumbBottom);
        }
        // The spinner spans 7 to 23 dp on both axes, which is inside the thumb's left position.
        loadingView.layout(loadingMargin, loadingMargin, loadingSize, loadingSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming measure specs are overridden, so the view is always 50 by 30 dp whatever
        // the parent asks for. super still runs first so that the children get measured.
        setMeasuredDimension(width, height);
    }

    private void initLoadingView() {
        loadingView = new HMUICheckBoxLoading(getContext());
        loadingView.setVisibility(INVISIBLE);
        addView(loadingView);
    }

    private void initThumbView() {
        thumbView = new View(getContext());

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(thumbColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        thumbView.setBackgroundDrawable(gradientDrawable);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(thumbSize, thumbSize);
        thumbView.setLayoutParams(layoutParams);
        thumbView.setOnClickListener(this);
        addView(thumbView);
    }

    private void initBackgroundView() {
        backgroundView = new View(getContext());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(offColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        backgroundView.setBackgroundDrawable(gradientDrawable);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setOnClickListener(this);
        addView(backgroundView);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public HMUISwitch setSwitchModel(int model) {
        this.model = model;
        return this;
    }

    /**
     * Acts only in MODEL_LOADING while in STATE_LOADING. That state is neither OFF nor ON, so
     * toggleWithAnimation takes its else branch, moves the thumb right and ends in STATE_ON.
     */
    public void onLoadingFinished() {
        if (model == MODEL_LOADING) {
            if (state == STATE_LOADING) {
                loadingView.setVisibility(INVISIBLE);
                toggleWithAnimation();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // In MODEL_LOADING, a click from OFF shows the spinner and reports STATE_LOADING without
        // animating. Clicks during loading are ignored. A click from ON falls through and toggles
        // straight to OFF.
        if (model == MODEL_LOADING) {
            if (state == STATE_OFF) {
                loadingView.setVisibility(VISIBLE);
                state = STATE_LOADING;
                if (listener != null) {
                    listener.onCheckedChanged(STATE_LOADING);
                }
                return;
            }
            if (state == STATE_LOADING) {
                return;
            }
        }
        toggleWithAnimation();
    }

    /**
     * Takes a color resource id, not a color. It rebuilds every child from scratch, so the
     * background returns to offColor while state is left unchanged; the next layout puts the thumb
     * at the state's position.
     */
    public void setSwitchClickBackgroundColor(int res) {
        this.switchBackgroundColor = getResources().getColor(res);
        // Removing first keeps exactly three children; otherwise the new views would be stacked
        // over the old ones.
        removeAllViews();
        initBackgroundView();
        initThumbView();
        initLoadingView();
    }

    private void animateThumbToRight(ValueAnimator thumbValueAnimator) {
        if (thumbValueAnimator == null) {
            return;
        }
        thumbValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // value runs from 0 to 20, so at 10 the thumb spans 11 to 39 dp. At 20 it reaches
                // 21 to 49 dp, which is onLayout's ON position.
                thumbView.layout(dpToPx(getContext(), 1 + value), thumbMarginTop, dpToPx(getContext(), 29 + value), thumbBottom);
            }
        });
        state = STATE_ON;
    }

    private void toggleWithAnimation() {
        // One 0 to 20 range drives both directions: animateThumbToLeft subtracts it from the ON
        // edges and animateThumbToRight adds it to the OFF edges. The branch depends on the state
        // before this call.
        ValueAnimator thumbValueAnimator = ValueAnimator.ofInt(0, 20);
        ValueAnimator backgroundValueAnimator;
        if (state == STATE_ON) {
            animateThumbToLeft(thumbValueAnimator);
            backgroundValueAnimator = ValueAnimator.ofInt(switchBackgroundColor, offColor);
        } else {
            animateThumbToRight(thumbValueAnimator);
            backgroundValueAnimator = ValueAnimator.ofInt(offColor, switchBackgroundColor);

        }

        // ArgbEvaluator blends each color channel separately, whereas plain integer interpolation
        // of the packed value would pass through unrelated colors. Each frame installs a fresh
        // rounded GradientDrawable.
        backgroundValueAnimator.setEvaluator(new ArgbEvaluator());
        backgroundValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(value);
                gd.setCornerRadius(cornerRadius);
                backgroundView.setBackgroundDrawable(gd);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(backgroundValueAnimator, thumbValueAnimator);
        set.setDuration(200);
        set.start();
        // animateThumbToLeft or animateThumbToRight has already switched state, so the listener
        // receives STATE_ON or STATE_OFF as the animation starts, not when it ends.
        if (null != listener) {
            listener.onCheckedChanged(state);
        }

    }

    private void animateThumbToLeft(ValueAnimator thumbValueAnimator) {
        if (thumbValueAnimator == null) {
            return;
        }
        thumbValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                thumbView.layout(dpToPx(getContext(), 21 - value), thumbMarginTop, dpToPx(getContext(), 49 - value), thumbBottom);
            }
        });
        state = STATE_OFF;
    }

    /**
     * Holds one listener; a later call replaces it, and null stops callbacks.
     */
    public void setOnSwitchCheckedChangedListener(OnSwitchCheckedChangedListener l){
        listener = l;
    }

    public interface OnSwitchCheckedChangedListener {
        void onCheckedChanged(int state);
    }


}
