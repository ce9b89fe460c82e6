/*
 * Provides the list adapter that builds one SwitchBtn per SelectItemData and tracks which item is
 * selected. Styling must be set before the list asks for views: colors, line resources, useDefault
 * and lineMaxItemNum are applied only when a button is created. Each bind pushes the text,
 * subtitle, selection state and tag into the button. The selection is kept both in each item's
 * selected flag and in selectedIndex, and setSelectedIndex updates them together.
 */
package com.cytavel.bundlelibrary.business.view.switcher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cytavel.bundlelibrary.business.adapter.BaseListAdapter;
import com.cytavel.bundlelibrary.business.view.swh.btn.SwitchBtn;
import com.cytavel.bundlelibrary.business.view.swh.btn.SwitchBtnNew;
import com.cytavel.bundlelibrary.business.view.swh.model.entity.SelectItemData;

import java.util.List;

public class SwitchBtnAdapter extends BaseListAdapter<SelectItemData, SwitchBtnAdapter.SwitchBtnViewHolder> {

    private int defaultColor;
    private int selectColor;
    private int lineDefaultRes;
    private int lineSelectRes;
    private boolean useDefault;

    /**
     * Matches the item flagged as selected. It is 0 until setSelectedIndex is first called.
     */
    private int selectedIndex;

    /**
     * 0 means unset. Otherwise the parent width is divided by this value for every button,
     * whatever the item count.
     */
    private float lineMaxItemNum;


    public SwitchBtnAdapter() {
    }

    public SwitchBtnAdapter(List<SelectItemData> items) {
        super(items);
    }

    public void setColors(int defaultColor, int selectColor) {
        this.defaultColor = defaultColor;
        this.selectColor = selectColor;
    }

    public void setLineResources(int lineDefaultRes, int lineSelectRes) {
        this.lineDefaultRes = lineDefaultRes;
        this.lineSelectRes = lineSelectRes;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    @Override
    protected SwitchBtnViewHolder createItemView(int viewType, ViewGroup parent) {
        SwitchBtn button;
        // useDefault selects the plain SwitchBtn; otherwise the SwitchBtnNew variant is built.
        if (useDefault) {
            button = new SwitchBtn(parent.getContext());
        } else {
            button = new SwitchBtnNew(parent.getContext());
        }
        // Zero values are skipped so each button keeps its own defaults.
        if (defaultColor != 0) {
            button.setDefaultColor(defaultColor);
        }
        if (selectColor != 0) {
            button.setSelectColor(selectColor);
        }
        if (lineDefaultRes != 0) {
            button.setLineDefaultRes(lineDefaultRes);
        }
        if (lineSelectRes != 0) {
            button.setLineSelectRes(lineSelectRes);
        }
        // For example, a 600px parent gives 200 each for 3 items and 150 each for 6 items. With
        // lineMaxItemNum 2.5 it gives (int)(600 / 2.5) = 240 whatever the count.
        int width = parent.getWidth();
        // at most 4 items share the width unless a per-line item count is set
        if (items.size() > 0 && items.size() <= 4) {
            if (lineMaxItemNum == 0.0F){
                width = width / items.size();
            } else {
                width = (int) (width / lineMaxItemNum);
            }
        } else {
            if (lineMaxItemNum == 0.0F){
                width = width / 4;
            } else {
                width = (int) (width / lineMaxItemNum);
            }
        }
        // The height matches the parent, so every button fills the bar's height.
        button.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        SwitchBtnAdapter.SwitchBtnViewHolder holder = new SwitchBtnAdapter.SwitchBtnViewHolder(button);
        holder.setButton(button);
        return holder;
    }

    @Override
    protected void bindViewHolder(SwitchBtnViewHolder holder, int position) {
        SelectItemData item = getItem(position);
        holder.getButton().setTitle(item.getText());
        holder.getButton().setSubTitle(item.getSubTitle());
        holder.getButton().setActive(item.isSelected());
        holder.getButton().bindItem(item.getTag(), item.isSelected());
    }

    public void setSelectedIndex(int selectedIndex) {
        // An index at or past the size is ignored and nothing changes. A negative index clears
        // every flag but is still stored.
        if (selectedIndex >= items.size()) {
            return;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            items.get(i).setSelected(i == selectedIndex);
        }
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public void setLineMaxItemNum(float lineMaxItemNum) {
        this.lineMaxItemNum = lineMaxItemNum;
    }

    /**
     * Keeps the button typed as SwitchBtn so binding can call its methods without a cast.
     * createItemView sets it right after building the holder.
     */
    static class SwitchBtnViewHolder extends ItemViewHolder {

        private SwitchBtn btn;

        public SwitchBtnViewHolder(View itemView) {
            super(itemView);
        }

        public void setButton(SwitchBtn button) {
            this.btn = button;
        }

        public SwitchBtn getButton() {
            return this.btn;
        }
    }
}
