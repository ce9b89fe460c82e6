/*
 * Shows a single tab button with a title, a subtitle and a bottom line, and switches them between
 * selected and default styling in setActive. Colors and line backgrounds start from resource
 * defaults. XML attributes in init or the setters can replace them. They are read only when
 * setActive runs, so a setter change appears on the next setActive call. init is protected and
 * bindItem is empty, so subclasses can supply their own layout and item binding.
 */
package com.cytavel.bundlelibrary.business.view.swh.btn;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;

public class SwitchBtn extends LinearLayout {
    /**
     * Field initializers run after the LinearLayout constructor but before each constructor body
     * calls init. Attribute values read in init therefore override these defaults.
     */
    private int selectColor = getResources().getColor(R.color.color_W);
    private int defaultColor = getResources().getColor(R.color.color_70a_W);
    private int lineDefaultRes = R.color.color_70a_W;
    private int lineSelectRes = R.color.color_W;

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setLineDefaultRes(int lineDefaultRes) {
        this.lineDefaultRes = lineDefaultRes;
    }

    public void setLineSelectRes(int lineSelectRes) {
        this.lineSelectRes = lineSelectRes;
    }

    public SwitchBtn(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Without attrs, only the field defaults apply, and the title and subtitle stay as the layout
     * inflated them.
     */
    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_switch_btn, this);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopSwitchBtn);
            // A missing attribute gives null. setSubTitle treats null as empty and hides the
            // subtitle.
            setTitle(ta.getString(R.styleable.TopSwitchBtn_switch_title));
            setSubTitle(ta.getString(R.styleable.TopSwitchBtn_switch_sub_title));
            selectColor = ta.getColor(R.styleable.TopSwitchBtn_select_color, getResources().getColor(R.color.color_W));
            defaultColor = ta.getColor(R.styleable.TopSwitchBtn_default_color, getResources().getColor(R.color.color_70a_W));
            lineDefaultRes = ta.getResourceId(R.styleable.TopSwitchBtn_line_default_res, R.color.color_70a_W);
            lineSelectRes = ta.getResourceId(R.styleable.TopSwitchBtn_line_select_res, R.color.color_W);

            ta.recycle();
        }
    }


    public void setTitle(final String title) {
        ((TextView) this.findViewById(R.id.title)).setText(title);

    }

    public void setSubTitle(final String subTitle) {
        // Empty or null text sets the subtitle to GONE, so it takes no space.
        if (TextUtils.isEmpty(subTitle)) {
            this.findViewById(R.id.sub_title).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.sub_title).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.sub_title)).setText(subTitle);
        }
    }

    /**
     * When selected, the bottom line is shown with the select resource, the title is fake-bold,
     * and both title and subtitle use selectColor. When unselected, the line is INVISIBLE rather
     * than GONE, so it keeps its space and the button height does not change between states.
     */
    public void setActive(boolean active) {
        if (active) {
            this.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottom_line).setBackgroundResource(lineSelectRes);
            TextView txtCon = (TextView) this.findViewById(R.id.title);
            txtCon.getPaint().setFakeBoldText(true);
            txtCon.setTextColor(selectColor);
            TextView sub_title = (TextView) this.findViewById(R.id.sub_title);
            sub_title.setTextColor(selectColor);

        } else {
            this.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.bottom_line).setBackgroundResource(lineDefaultRes);
            TextView txtCon = (TextView) this.findViewById(R.id.title);
            txtCon.getPaint().setFakeBoldText(false);
            txtCon.setTextColor(defaultColor);
            TextView sub_title = (TextView) this.findViewById(R.id.sub_title);
            sub_title.setTextColor(defaultColor);

        }
    }

    // hook for subclasses to bind the item behind this button
    public void bindItem(Object item, boolean isSelected) {

    }
}
