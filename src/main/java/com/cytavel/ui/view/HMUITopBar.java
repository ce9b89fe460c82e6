/*
 * Inflates a fixed top-bar layout into itself, binds its child views, configures them from XML
 * attributes, and forwards clicks on five of the children to optional callback interfaces.
 * initAttributes applies the layout style, theme, title, right text, divider and right images in
 * that order, so later setters can undo earlier ones. The right side keeps text and images apart:
 * showing text hides both images, and showing either image hides the text. Each click passes
 * through a SafeClickListener to a private dispatcher that skips a null callback.
 */
package com.cytavel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavel.ui.R;
import com.cytavel.ui.util.SafeClickListener;
import com.cytavel.ui.xtablayout.HMUITabLayout;

public class HMUITopBar extends RelativeLayout {

    public static final int THEME_LIGHT = 0;
    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_TAB = 1;

    private ImageView leftImageView;
    private TextView titleTextView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private ImageView rightOtherImageView;
    private View bottomSplitView;
    private HMUITabLayout tabLayout;
    private RelativeLayout topBarLayout;
    private OnLeftClickListener leftClickListener;
    private OnRightTextClickListener rightTextClickListener;
    private OnRightImageClickListener rightImageClickListener;
    private OnRightOtherImageClickListener rightOtherImageClickListener;
    private OnTitleClickListener titleClickListener;

    public HMUITopBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public HMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HMUITopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * initViews must run before any attribute is applied, because every setter dereferences the
     * views it binds. Resource attributes default to -1, which the setters treat as none. The tab
     * layout style hides the title and right views, but setTitleText and setRightText run
     * afterwards, so a non-empty title or right text given in XML is shown again.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        initViews(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HMUITopBar);
            if (typedArray != null) {
                applyLayoutStyle(typedArray.getInt(R.styleable.HMUITopBar_hmui_layoutStyle, LAYOUT_NORMAL));
                applyTheme(typedArray.getInt(R.styleable.HMUITopBar_hmui_themeStyle, THEME_LIGHT), typedArray.getResourceId(R.styleable.HMUITopBar_hmui_topBarBackground, -1));
                setTitleText(typedArray.getString(R.styleable.HMUITopBar_hmui_topBarTitle));
                setRightText(typedArray.getString(R.styleable.HMUITopBar_hmui_rightText));
                setBottomSplit(typedArray.getBoolean(R.styleable.HMUITopBar_hmui_bottomSplit, false));
                setRightImage(typedArray.getResourceId(R.styleable.HMUITopBar_hmui_rightImage, -1));
                setRightOtherImage(typedArray.getResourceId(R.styleable.HMUITopBar_hmui_rightOtherImage, -1));
                typedArray.recycle();
            }
        }
    }

    /**
     * THEME_LIGHT uses dark text, the black back icon and a white background, and ignores res. Any
     * other value uses white text and a white icon, and changes the background only when res is
     * not -1; otherwise the earlier background stays.
     */
    private void applyTheme(int theme, int res) {
        if (theme == THEME_LIGHT) {
            titleTextView.setTextColor(getResources().getColor(R.color.hmui_config_color_333333));
            rightTextView.setTextColor(getResources().getColor(R.color.hmui_config_color_333333));
            leftImageView.setImageResource(R.drawable.top_bar_back_icon_black);
            setBackgroundResource(R.color.hmui_config_color_white);
        } else {
            titleTextView.setTextColor(getResources().getColor(R.color.hmui_config_color_white));
            rightTextView.setTextColor(getResources().getColor(R.color.hmui_config_color_white));
            leftImageView.setImageResource(R.drawable.top_bar_back_icon_white);
            if (res != -1) {
                setBackgroundResource(res);
            }
        }
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated layout as children of this view, so the
        // ids below are found among them.
        LayoutInflater.from(context).inflate(R.layout.hmui_top_bar, this);
        tabLayout = findViewById(R.id.top_tablayout);
        topBarLayout = findViewById(R.id.top_bar_rl);
        leftImageView = findViewById(R.id.left_iv);
        titleTextView = findViewById(R.id.title_tv);
        rightTextView = findViewById(R.id.right_tv);
        rightImageView = findViewById(R.id.right_second_iv);
        rightOtherImageView = findViewById(R.id.right_third_iv);
        bottomSplitView = findViewById(R.id.bottom_split);
        // Each listener calls a private method instead of holding the callback, so callbacks set
        // later still take effect.
        leftImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onLeftClicked();
            }
        });
        rightTextView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onRightTextClicked();
            }
        });
        titleTextView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onTitleClicked();
            }
        });
        rightImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onRightImageClicked();
            }
        });
        rightOtherImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onRightOtherImageClicked();
            }
        });

    }

    /**
     * Returns the bound tab layout, which is null only if the inflated layout has no view with
     * that id. The LAYOUT_TAB style is the only code here that makes it visible.
     */
    public HMUITabLayout getTabLayout() {
        if (tabLayout == null) {
            return null;
        } else {
            return tabLayout;
        }
    }

    /**
     * Null and empty text both hide the title with GONE, so it takes no space; the old text stays
     * set while hidden.
     */
    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleTextView.setText(text);
            titleTextView.setVisibility(VISIBLE);
        } else {
            titleTextView.setVisibility(GONE);
        }

    }

    /**
     * Showing text hides both right images; hiding the text leaves the images as they are.
     */
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(GONE);
        } else {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(text);
            rightImageView.setVisibility(GONE);
            rightOtherImageView.setVisibility(GONE);
        }
    }

    public void setBottomSplit(boolean isShow) {
        bottomSplitView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Only toggles visibility and, unlike setRightImage, leaves the right text alone, so text and
     * image can end up visible together.
     */
    public void setRightImageVisible(boolean show) {
        rightImageView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * -1 means no image and hides the view, although the previous drawable stays set. Any other id
     * shows the image and hides the right text.
     */
    public void setRightImage(int resId) {
        if (resId != -1) {
            rightImageView.setImageResource(resId);
            rightImageView.setVisibility(VISIBLE);
            rightTextView.setVisibility(GONE);
        } else {
            rightImageView.setVisibility(GONE);
        }
    }

    /**
     * Follows the same rules as setRightImage. The two images are independent, so both can be
     * shown at once.
     */
    public void setRightOtherImage(int resId) {
        if (resId != -1) {
            rightOtherImageView.setImageResource(resId);
            rightOtherImageView.setVisibility(VISIBLE);
            rightTextView.setVisibility(GONE);
        } else {
            rightOtherImageView.setVisibility(GONE);
        }
    }

    public void setRightOtherImageVisible(boolean show) {
        rightOtherImageView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only LAYOUT_TAB changes anything. LAYOUT_NORMAL keeps the inflated defaults, including
     * whatever visibility the layout gives the tab layout.
     */
    private void applyLayoutStyle(int layoutStyle) {
        if (layoutStyle == LAYOUT_TAB) {
            tabLayout.setVisibility(VISIBLE);
            rightTextView.setVisibility(GONE);
            rightImageView.setVisibility(GONE);
            rightOtherImageView.setVisibility(GONE);
            titleTextView.setVisibility(GONE);
        }
    }

    /**
     * Each listener setter keeps a single callback and replaces the previous one; passing null
     * turns that click into a no-op.
     */
    public void setOnLeftClickListener(OnLeftClickListener l) {
        leftClickListener = l;
    }

    public void setOnRightTextClickListener(OnRightTextClickListener l) {
        rightTextClickListener = l;
    }

    public void setOnRightImgClickListener(OnRightImageClickListener l) {
        rightImageClickListener = l;
    }

    public void setOnRightOtherImgClickListener(OnRightOtherImageClickListener l) {
        rightOtherImageClickListener = l;
    }

    public void setOnTitleClickListener(OnTitleClickListener l) {
        titleClickListener = l;
    }

    private void onLeftClicked() {
        if (leftClickListener != null) {
            leftClickListener.onClick();
        }
    }

    private void onRightTextClicked() {
        if (rightTextClickListener != null) {
            rightTextClickListener.onRightTextClick();
        }
    }

    private void onTitleClicked() {
        if (titleClickListener != null) {
            titleClickListener.onTitleClick();
        }
    }

    private void onRightImageClicked() {
        if (rightImageClickListener != null) {
            rightImageClickListener.onRightImageClick();
        }
    }

    private void onRightOtherImageClicked() {
        if (rightOtherImageClickListener != null) {
            rightOtherImageClickListener.onRightOtherImageClick();
        }
    }


    /**
     * The callbacks take no arguments, so a listener shared by several bars cannot tell which bar
     * was clicked.
     */
    public interface OnLeftClickListener {
        void onClick();
    }

    public interface OnRightTextClickListener {
        void onRightTextClick();
    }

    public interface OnRightImageClickListener {
        void onRightImageClick();
    }

    public interface OnRightOtherImageClickListener {
        void onRightOtherImageClick();
    }

    public interface OnTitleClickListener {
        void onTitleClick();
    }


}
