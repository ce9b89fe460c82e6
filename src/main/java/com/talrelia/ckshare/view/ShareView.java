/*
 * Concrete share bar that lays out the five buttons in one horizontal row or in stacked rows of
 * multiColumn buttons. readAttributes is called from the base constructor. It takes shareType,
 * shareLayout, multiColumn, rowPadding and icon overrides from XML, then calls updateLayout. Each
 * rebuild removes all children and recreates the button fields through createButton. It then
 * applies the icon overrides and the base visibility rules and, for rows, hides any row with
 * nothing visible.
 */
package com.talrelia.ckshare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrelia.ckshare.R;

/**
 * 分享View组件
 */

public class ShareView extends BaseView {

    /**
     * These are the values updateLayout compares shareLayout against; any other value leaves the
     * layout untouched.
     */
    public static final int LAYOUT_HORIZONTAL = 2001; // 横向排列

    public static final int LAYOUT_VERTICAL = 2002; // 纵向排列

    // 布局类型
    public int shareLayout;

    // 每一个行布局
    public LinearLayout[] rows;

    // 除首行外每行的顶部间距
    public int rowPadding;

    public ShareView(Context context) {
        super(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        // Zero means no layout chosen yet, so horizontal is the default, and the attribute below
        // may override it.
        if (shareLayout == 0) {
            shareLayout = LAYOUT_HORIZONTAL;
        }
        // Code-only construction passes null attrs, which keeps every default and leaves no icon
        // overrides.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShareView);
            if (typedArray != null) {
                shareType = typedArray.getInt(R.styleable.ShareView_shareType, shareType);
                // Runs during the superclass constructor, before ShareView's own field
                // initializers; shareLayout and rows have none, so the values set here are kept.
                shareLayout = typedArray.getInt(R.styleable.ShareView_shareLayout, shareLayout);
                multiColumn = typedArray.getInt(R.styleable.ShareView_multiColumn, multiColumn);
                rowPadding = typedArray.getDimensionPixelOffset(R.styleable.ShareView_rowPadding, rowPadding);
                // Id 0 means no override, so applyIconResIds keeps the built-in drawable.
                wxLineIconResId = typedArray.getResourceId(R.styleable.ShareView_iconWXLine, 0);
                wxSessionIconResId = typedArray.getResourceId(R.styleable.ShareView_iconWXSession, 0);
                qqSessionIconResId = typedArray.getResourceId(R.styleable.ShareView_iconQQSession, 0);
                qzoneIconResId = typedArray.getResourceId(R.styleable.ShareView_iconQZone, 0);
                sinaIconResId = typedArray.getResourceId(R.styleable.ShareView_iconSina, 0);
                typedArray.recycle();
            }
        }
        // The button fields stay null until this runs.
        updateLayout();
    }

    @Override
    protected void updateLayout() {
        // Order matters: the buttons must exist before icons and visibility are applied, and
        // hideEmptyRows must come after visibility because it reads each child's state.
        if (shareLayout == LAYOUT_HORIZONTAL) {
            setOrientation(LinearLayout.HORIZONTAL);
            addAllButtons();
            applyIconResIds();
            applyShareTypeVisibility();
        } else if (shareLayout == LAYOUT_VERTICAL) {
            setOrientation(LinearLayout.VERTICAL);
            layoutRows();
            applyIconResIds();
            applyShareTypeVisibility();
            hideEmptyRows();
        }
    }

    private void addAllButtons() {
        // Old children, rows included, are cleared first; every button gets weight 1, so the five
        // share the width equally.
        removeAllViews();
        for (int i = 0; i < buttonCount; i++) {
            ImageView imageView = createButton(i);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1); // weight = 1
            addView(imageView, lp);
        }
    }

    private void layoutRows() {
        // 每行多列
        if (multiColumn >= 5) {
            // Five or more columns fit every button in one row, so this falls back to the
            // horizontal arrangement.
            setOrientation(LinearLayout.HORIZONTAL);
            addAllButtons();
            return;
        }
        removeAllViews();

        // 几行
        int rowCount = buttonCount / multiColumn + ((buttonCount % multiColumn) > 0 ? 1 : 0);
        // Ceiling of buttonCount / multiColumn: with 2 columns, 5/2 = 2 plus 1 for the remainder
        // gives 3 rows; with 3 columns, 1 + 1 gives 2. multiColumn is the divisor, so it must be
        // at least 1.
        rows = new LinearLayout[rowCount];

        for (int i = 0; i < rowCount; i++) {
            rows[i] = new LinearLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            addView(rows[i], layoutParams);

            rows[i].setOrientation(LinearLayout.HORIZONTAL);

            // 行间距
            if (i != 0) {
                if (rowPadding != 0) {
                    // This is the same object passed to addView above, so setting topMargin
                    // afterwards still takes effect at the next layout pass.
                    layoutParams.topMargin = rowPadding;
                }
            }
            // 一行 N 列
            for (int j = 0; j < multiColumn; j++) {
                // Buttons fill rows left to right in creation order; with 2 columns, indexes 0-1
                // go to row 0, 2-3 to row 1, and 4-5 to row 2.
                int index = i * multiColumn + j;
                ImageView imageView = createButton(index);
                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
                // Indexes past 4 give null, so a blank ImageView fills the slot and keeps column
                // widths equal; this placeholder stays visible.
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    rows[i].addView(imageView, lp);
                } else {
                    rows[i].addView(imageView, lp);
                }
            }
        }
    }

    private ImageView createButton(int index) {
        // Each call replaces the matching field with a new view showing the built-in icon; index
        // order is wxSession, wxLine, qqSession, qzone, sina.
        if (index == 0) {
            wxSessionView = new ImageView(getContext());
            wxSessionView.setImageResource(R.drawable.icon_wx_session);
            return wxSessionView;
        } else if (index == 1) {
            wxLineView = new ImageView(getContext());
            wxLineView.setImageResource(R.drawable.icon_wx_timeline);
            return wxLineView;
        } else if (index == 2) {
            qqSessionView = new ImageView(getContext());
            qqSessionView.setImageResource(R.drawable.icon_qq_session);
            return qqSessionView;
        } else if (index == 3) {
            qzoneView = new ImageView(getContext());
            qzoneView.setImageResource(R.drawable.icon_qq_qzone);
            return qzoneView;
        } else if (index == 4) {
            sinaView = new ImageView(getContext());
            sinaView.setImageResource(R.drawable.icon_sina);
            return sinaView;
        }
        return null;
    }

    private void applyIconResIds() {
        if (wxLineIconResId != 0) {
            setWXLineImageResId(wxLineIconResId);
        }
        if (wxSessionIconResId != 0) {
            setWXSessionImageResId(wxSessionIconResId);
        }
        if (qqSessionIconResId != 0) {
            setQQSessionImageResId(qqSessionIconResId);
        }
        if (qzoneIconResId != 0) {
            setQZoneImageResId(qzoneIconResId);
        }
        if (sinaIconResId != 0) {
            setSinaImageResId(sinaIconResId);
        }
    }

    private void hideEmptyRows() {
        if (rows != null && rows.length != 0) {
            for (LinearLayout row : rows) {// 遍历每一行
                final int count = row.getChildCount();
                // 检查每一行里的按钮是否都是隐藏的,如果是就把这一行也隐藏
                boolean isAllHiden = true;
                for (int i = 0; i < count; i++) {
                    View child = row.getChildAt(i);
                    // A row hides only when no child is VISIBLE, and placeholders count as
                    // visible. For example, with 2 columns and shareType 1001, row 0 (wx) hides,
                    // row 1 (QQ) shows, and row 2 stays visible because of its placeholder.
                    if (child.getVisibility() == VISIBLE) {
                        isAllHiden = false;
                        break;
                    }
                }
                if (!isAllHiden) {
                    row.setVisibility(VISIBLE);
                } else {
                    row.setVisibility(GONE);
                }
            }
        }
    }

}
