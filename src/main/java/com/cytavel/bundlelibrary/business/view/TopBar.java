/*
 * A toolbar view that inflates a fixed layout into itself and exposes setters for a title (text or
 * image), a text action and two images on the right, and back and close images on the left. When
 * the view is created from XML, styled attributes go through the same public setters. There -1
 * means an unset resource, so the matching setter leaves the view alone or hides it. Clicks on the
 * six clickable children pass through DebouncedClickListener to matching public on...Click
 * methods, which call the registered listener only if one is set. Background setters are
 * redirected to the inner main_rlt container instead of this view.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;

public class TopBar extends RelativeLayout {

    /**
     * Each listener may stay null; a click with no listener does nothing.
     */
    private OnLeftClickListener onBackClickListener;
    private OnRightActionClickListener onRightActionClickListener;
    private OnRightImgActionClickListener onRightImgActionClickListener;
    private OnRightOtherImgClickListener onRightOtherImgClickListener;
    private OnLeftCloseClickListener onLeftCloseClickListener;
    private OnTitleClickListener onTitleClickListener;

    public TopBar(Context context) {
        super(context);
        init(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's views directly into this RelativeLayout, so
        // every later findViewById looks among them.
        inflater.inflate(R.layout.bl_top_bar, this);
        // A TopBar built in code skips attribute handling and keeps the layout's defaults for
        // visibility and text.
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
            if(array != null) {
                // setTitle shows the title text, and setTitleImage, called after it, hides that
                // text again when titleImage is set, so an image wins over text when both
                // attributes are given.
                setTitle(array.getString(R.styleable.TopBar_topBarTitle));
                setTitleGravity(array.getInteger(R.styleable.TopBar_topBarTitleGravity, Gravity.CENTER));
                setTitleStyle(array.getInteger(R.styleable.TopBar_topBarTitleStyle, 0));
                setTitleImage(array.getResourceId(R.styleable.TopBar_titleImage, -1));
                setRightAction(array.getString(R.styleable.TopBar_rightAction));
                setRightImage(array.getResourceId(R.styleable.TopBar_rightImage, -1));
                setRightOtherImage(array.getResourceId(R.styleable.TopBar_rightOtherImage, -1));
                // The left image falls back to back_icon when leftImage is absent, so it is shown
                // by default.
                setLeftImage(array.getResourceId(R.styleable.TopBar_leftImage, R.drawable.back_icon));
                int resId = array.getResourceId(R.styleable.TopBar_topBarBackground, -1);
                if(resId != -1) {
                    setBackgroundResource(resId);
                }
                setTitleColor(array.getResourceId(R.styleable.TopBar_topBarTitleColor, -1));
                setRightActionColor(array.getResourceId(R.styleable.TopBar_rightActionColor, -1));
                setRightActionSize(array.getDimensionPixelSize(R.styleable.TopBar_rightActionSize, -1));
                // The bottom divider is shown unless bottomSplit is false.
                setBottomSplit(array.getBoolean(R.styleable.TopBar_bottomSplit, true));

                // The TypedArray must be recycled once its values are read.
                array.recycle();
            }
        }
        // Each child has its own listener instance, so clicks are debounced by 500 ms per view
        // before being routed to the public method, which callers can also invoke directly.
        findViewById(R.id.left_img).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                onLeftBackArrowClick();
            }
        });

        findViewById(R.id.right_action).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                onRightActionClick();
            }
        });

        findViewById(R.id.title).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                onTitleClick();
            }
        });

        findViewById(R.id.right_img).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                onRightImgClick();
            }
        });

        findViewById(R.id.right_other_img).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                onRightOtherImgClick();
            }
        });

        findViewById(R.id.left_close_img).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View view) {
                onLeftCloseImgClick();
            }
        });
    }

    public void onLeftBackArrowClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onAction();
        }
    }

    public void onRightActionClick() {
        if(onRightActionClickListener != null) {
            onRightActionClickListener.onAction();
        }
    }

    public void onTitleClick() {
        if(onTitleClickListener != null) {
            onTitleClickListener.onClick();
        }
    }

    public void onRightImgClick() {
        if(onRightImgActionClickListener != null) {
            onRightImgActionClickListener.onAction();
        }
    }

    public void onHighLightGone() {
        findViewById(R.id.top_bar_light_view).setVisibility(GONE);
    }

    /**
     * colorId is passed straight to setBackgroundColor, so it is a color value, not a resource id;
     * 0 hides the highlight view instead.
     */
    public void onHighLightVisible(int colorId) {
        if (colorId != 0) {
            findViewById(R.id.top_bar_light_view).setBackgroundColor(colorId);
            findViewById(R.id.top_bar_light_view).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.top_bar_light_view).setVisibility(GONE);
        }
    }

    public void onRightOtherImgClick() {
        if(onRightOtherImgClickListener != null) {
            onRightOtherImgClickListener.onClick();
        }
    }

    public void onLeftCloseImgClick() {
        if (onLeftCloseClickListener != null) {
            onLeftCloseClickListener.onClick();
        }
    }

    /**
     * Redirected to the inner main_rlt view, so this RelativeLayout's own background stays
     * unchanged; init's topBarBackground attribute lands there too.
     */
    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.main_rlt).setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resId) {
        findViewById(R.id.main_rlt).setBackgroundResource(resId);
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnRightActionClickListener(OnRightActionClickListener listener) {
        this.onRightActionClickListener = listener;
    }

    public void setOnRightImgActionClickListener(OnRightImgActionClickListener listener) {
        this.onRightImgActionClickListener = listener;
    }

    public void setOnRightOtherImgClickListener(OnRightOtherImgClickListener listener) {
        this.onRightOtherImgClickListener = listener;
    }

    public void setOnLeftCloseClickListener(OnLeftCloseClickListener listener) {
        this.onLeftCloseClickListener = listener;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.onTitleClickListener = listener;
    }

    /**
     * viewId is a string resource id.
     */
    public void setTitle(int viewId) {
        setTitle(getContext().getString(viewId));
    }

    /**
     * Also hides the title image, undoing setTitleImage; null text still makes the empty title
     * view visible.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.title_img).setVisibility(GONE);
        findViewById(R.id.title).setVisibility(VISIBLE);
    }

    /**
     * Only Gravity.LEFT changes anything: the center container is placed right of left_img and no
     * longer centered in the parent. Any other value, including the CENTER default, leaves the
     * layout as inflated, so a later call does not re-center the title.
     */
    public void setTitleGravity(Integer gravity) {
        TextView textView = findViewById(R.id.title);
        LinearLayout titleParent = findViewById(R.id.top_center_llt);
        switch (gravity) {
            case Gravity.LEFT:
                ViewGroup.LayoutParams groupLayoutParams = titleParent.getLayoutParams();
                if (groupLayoutParams != null && groupLayoutParams instanceof LayoutParams) {
                    ((LayoutParams)groupLayoutParams).addRule(RIGHT_OF, R.id.left_img);
                    ((LayoutParams)groupLayoutParams).removeRule(CENTER_IN_PARENT);
                }

                titleParent.setLayoutParams(groupLayoutParams);

                findViewById(R.id.main_rlt).requestLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Values 0 to 3 map to the normal, bold, italic and bold-italic default typefaces; other
     * values keep the current typeface.
     */
    public void setTitleStyle(Integer style) {
        TextView textView = findViewById(R.id.title);
        switch (style) {
            case 0:
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case 1:
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case 2:
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
            case 3:
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                break;
            default:
                break;
        }
    }

    public CharSequence getTitle() {
        return ((TextView) findViewById(R.id.title)).getText();
    }

    /**
     * Returns the same view that setTitle writes to, so callers can style it directly.
     */
    public TextView getCenterTextView() {
        return (TextView) findViewById(R.id.title);
    }

    /**
     * resId is a color resource resolved through getResources, and -1 leaves the color unchanged;
     * setTitleColorValue takes a raw color int instead.
     */
    public void setTitleColor(int resId) {
        if (resId != -1) {
            ((TextView) findViewById(R.id.title)).setTextColor(getResources().getColor(resId));
        }
    }

    public void setTitleColorValue(int color) {
        ((TextView) findViewById(R.id.title)).setTextColor(color);
    }

    /**
     * Shows the image in place of the title text; -1 changes nothing, so the text stays visible.
     */
    public void setTitleImage(int resId) {
        if (resId != -1) {
            ((ImageView) findViewById(R.id.title_img)).setImageResource(resId);
            findViewById(R.id.title_img).setVisibility(VISIBLE);
            findViewById(R.id.title).setVisibility(GONE);
        }
    }

    public void setRightActionColor(int resId) {
        if (resId != -1) {
            ((TextView) findViewById(R.id.right_action)).setTextColor(getResources().getColor(resId));
        }
    }

    /**
     * size is in pixels, as read by getDimensionPixelSize; -1 keeps the layout's text size.
     */
    private void setRightActionSize(int size) {
        if (size != -1) {
            ((TextView) findViewById(R.id.right_action)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setBottomSplit(boolean bottomSplit) {
        findViewById(R.id.bottom_split).setVisibility(bottomSplit ? VISIBLE : GONE);
    }

    public void setRightAction(int viewId) {
        setRightAction(getContext().getString(viewId));
    }

    /**
     * Null or empty text hides the action; any other text shows it.
     */
    public void setRightAction(String action) {
        TextView rightActionTv = (TextView) findViewById(R.id.right_action);
        if (TextUtils.isEmpty(action)) {
            rightActionTv.setVisibility(GONE);
        } else {
            rightActionTv.setVisibility(VISIBLE);
            rightActionTv.setText(action);
        }
    }

    public void setRightActionVisibility(int visibility) {
        findViewById(R.id.right_action).setVisibility(visibility);
    }

    /**
     * -1 hides the right image, whereas setRightImageResId below only swaps the image and never
     * changes visibility.
     */
    public void setRightImage(int res) {
        ImageView imageView = (ImageView) findViewById(R.id.right_img);
        if(res != -1) {
            imageView.setImageResource(res);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setRightImageResId(int rightResId) {
        ImageView imageView = (ImageView) findViewById(R.id.right_img);
        if(rightResId != -1) {
            imageView.setImageResource(rightResId);
        }
    }

    public void setRightImgVisibility(int visibility) {
        findViewById(R.id.right_img).setVisibility(visibility);
    }

    /**
     * Same -1 rule as setRightImage, applied to the second right image.
     */
    public void setRightOtherImage(int res) {
        ImageView imageView = (ImageView) findViewById(R.id.right_other_img);
        if(res != -1) {
            imageView.setImageResource(res);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setRightOtherImgVisibility(int visibility) {
        findViewById(R.id.right_other_img).setVisibility(visibility);
    }

    public void setLeftImage(int res) {
        ImageView imageView = (ImageView) findViewById(R.id.left_img);
        if(res != -1) {
            imageView.setImageResource(res);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setLeftImageVisible(boolean visible) {
        findViewById(R.id.left_img).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The close image has no XML attribute, so its visibility stays as inflated unless it is set
     * here or through setLeftCloseVisible.
     */
    public void setLeftCloseImage(int res) {
        ImageView imageView = (ImageView) findViewById(R.id.left_close_img);
        if(res != -1) {
            imageView.setImageResource(res);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setLeftCloseVisible(boolean visible) {
        findViewById(R.id.left_close_img).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * One listener interface per clickable part: the first three declare onAction, the last three
     * onClick.
     */
    public interface OnLeftClickListener {

        void onAction();
    }

    public interface OnRightActionClickListener {

        void onAction();
    }

    public interface OnRightImgActionClickListener {

        void onAction();
    }

    public interface OnRightOtherImgClickListener {

        void onClick();
    }

    public interface OnLeftCloseClickListener {

        void onClick();
    }

    public interface OnTitleClickListener {

        void onClick();
    }

}
