/*
 * Shows an alternate tab button with its own layout holding a title, an underline and an activity
 * icon. It reuses the parent constructors but overrides init to inflate a different layout and
 * keep its own select and default colors. setActive uses those colors for the title. bindItem
 * loads a TabItem's icon with Glide. It uses one stored preference value to show the icon only
 * until the tab with that icon path and type has been bound while selected.
 */
package com.cytavel.bundlelibrary.business.view.swh.btn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.swh.model.entity.TabItem;
import com.cytavel.publicbundle.preference.PreferenceHelper;

public class SwitchBtnNew extends SwitchBtn {
    /**
     * These shadow the parent's fields of the same name. The overridden setters and setActive use
     * these copies, so the parent's copies are never changed here.
     */
    private int selectColor;
    private int defaultColor;

    public SwitchBtnNew(Context context) {
        // All constructors run the parent's constructor, which calls the overridden init. This
        // happens before the fields here are initialized, so the color fields have no initializers
        // and init sets them.
        this(context, null);
    }

    public SwitchBtnNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchBtnNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    @Override
    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    /**
     * Does not call super, so only the new layout is inflated and only its views exist. The colors
     * get resource defaults before the attribute check, so they are set even when attrs is null.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_switch_btn_new, this);
        selectColor = getResources().getColor(R.color.color_W);
        defaultColor = getResources().getColor(R.color.color_70a_W);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopSwitchBtnNew);
            // Only the title and the two colors are read from attributes. This style has no
            // subtitle or line attributes.
            setTitle(ta.getString(R.styleable.TopSwitchBtnNew_new_switch_title));
            selectColor = ta.getColor(R.styleable.TopSwitchBtnNew_new_select_color, getResources().getColor(R.color.color_W));
            defaultColor = ta.getColor(R.styleable.TopSwitchBtnNew_new_default_color, getResources().getColor(R.color.color_70a_W));

            ta.recycle();
        }
    }


    @Override
    public void setTitle(final String title) {
        ((TextView) this.findViewById(R.id.tv_title)).setText(title);

    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            TextView txtCon = (TextView) this.findViewById(R.id.tv_title);
            txtCon.setTextColor(selectColor);

            this.findViewById(R.id.view_under_line).setVisibility(View.VISIBLE);

            // Bold comes from the typeface here, unlike the parent's fake-bold paint flag.
            txtCon.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            TextView txtCon = (TextView) this.findViewById(R.id.tv_title);
            txtCon.setTextColor(defaultColor);
            this.findViewById(R.id.view_under_line).setVisibility(View.INVISIBLE);

            txtCon.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        }
    }

    @Override
    public void bindItem(Object item, boolean isSelected) {
        // A null item or one that is not a TabItem leaves the icon view as it was.
        if (item != null && (item instanceof TabItem)) {
            TabItem tabItem = (TabItem) item;
            if (!TextUtils.isEmpty(tabItem.getIconPath())) {
                Glide.with(getContext())
                        .load(tabItem.getIconPath())
                        .centerCrop()
                        .dontAnimate()
                        .into((ImageView) findViewById(R.id.iv_activity));
                // the icon is shown until its tab has been selected once
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getContext(), "sp_tab_icon_show");
                String iconPathAndIndex = preferenceHelper.getString("iconPathAndIndex");
                // When the stored key already matches this tab, visibility is left as it was and
                // nothing is written.
                if (!(tabItem.getIconPath() + tabItem.getType()).equals(iconPathAndIndex)) {
                    if (!isSelected) {
                        findViewById(R.id.iv_activity).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.iv_activity).setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(tabItem.getIconPath())) {
                            preferenceHelper.putString("iconPathAndIndex", tabItem.getIconPath() + tabItem.getType());
                        }
                    }
                }
            } else {
                // A missing icon path hides the icon view.
                findViewById(R.id.iv_activity).setVisibility(View.GONE);
            }

        }
    }
}
