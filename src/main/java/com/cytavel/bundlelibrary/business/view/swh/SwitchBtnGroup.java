/*
 * Builds a tab bar by inflating a layout that holds a HorizontalListView and filling it through a
 * SwitchBtnAdapter made from TabItem lists. Styling is read from XML attributes once in init and
 * handed to the adapter before the adapter is attached. A selection changes on an item click
 * (onTabClicked) or on a lookup by type (selectByType). Either path sets the adapter's selected
 * index, refreshes the list and passes the listener the TabItem kept as the item's tag. Intents
 * can also be stored per tab type, apart from the list.
 */
package com.cytavel.bundlelibrary.business.view.swh;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.HorizontalListView;
import com.cytavel.bundlelibrary.business.view.switcher.adapter.SwitchBtnAdapter;
import com.cytavel.bundlelibrary.business.view.swh.model.entity.SelectItemData;
import com.cytavel.bundlelibrary.business.view.swh.model.entity.TabItem;
import com.cytavel.publicbundle.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchBtnGroup extends LinearLayout {
    HorizontalListView listView;

    private SwitchBtnAdapter adapter;
    private OnSwitchChangedListener listener;

    // default sizes in dp
    public static final int DEFAULT_SPACING_DP = 15;
    public static final int DEFAULT_PADDING_DP = 15;
    public static final int DEFAULT_MARGIN_DP = 15;

    /**
     * Holds intents keyed by tab type. This class only stores and returns them through putIntent
     * and getIntent.
     */
    private SparseArray<Intent> intentArray;

    private int selectColor;
    private int defaultColor;
    private int lineDefaultRes;
    private int lineSelectRes;
    private boolean useDefault;
    private int marginLeft;
    private int marginRight;

    /**
     * Sets how many items fit across the list width. 0 means unset, and then the adapter is never
     * given a value.
     */
    private float lineMaxItemNum;

    public interface OnSwitchChangedListener {
        void onSwitchChanged(int index, TabItem tab);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public SwitchBtnGroup(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchBtnGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchBtnGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor ends here. Inflating and binding come first so the list view exists before
     * its margins and adapter are set.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_switch_btn_group, this);
        ButterKnife.bind(this);
        intentArray = new SparseArray<>();

        // get reference to the horizontallistview
        listView = (HorizontalListView) this.findViewById(R.id.switch_group_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTabClicked(position);
            }
        });
        // Without attrs, all colors, line resources and margins stay 0 and useDefault stays false.
        // The adapter skips zero colors and resources, so the buttons keep their own defaults.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchBtnGroup);
            selectColor = ta.getColor(R.styleable.SwitchBtnGroup_btn_select_color, getResources().getColor(R.color.color_W));
            defaultColor = ta.getColor(R.styleable.SwitchBtnGroup_btn_default_color, getResources().getColor(R.color.color_70a_W));
            lineDefaultRes = ta.getResourceId(R.styleable.SwitchBtnGroup_btn_line_default_res, R.color.color_70a_W);
            lineSelectRes = ta.getResourceId(R.styleable.SwitchBtnGroup_btn_line_select_res, R.color.color_W);
            useDefault = ta.getBoolean(R.styleable.SwitchBtnGroup_btn_use_default, false);
            // When the attribute is missing, each margin defaults to 15dp converted to pixels.
            marginLeft = ta.getDimensionPixelSize(R.styleable.SwitchBtnGroup_horizontalListViewMarginLeft, DensityUtils.dip2px(context, DEFAULT_MARGIN_DP));
            marginRight = ta.getDimensionPixelSize(R.styleable.SwitchBtnGroup_horizontalListViewMarginRight, DensityUtils.dip2px(context, DEFAULT_MARGIN_DP));
            lineMaxItemNum = ta.getFloat(R.styleable.SwitchBtnGroup_lineMaxItemNum, 0);
            ta.recycle();
        }
        updateListMargins();

        // create the adapter that binds the items to the list view
        adapter = new SwitchBtnAdapter();
        adapter.setColors(defaultColor, selectColor);
        adapter.setLineResources(lineDefaultRes, lineSelectRes);
        adapter.setUseDefault(useDefault);

        if (lineMaxItemNum != 0.0F){
            adapter.setLineMaxItemNum(lineMaxItemNum);
        }

        // Assign adapter to HorizontalListView
        listView.setAdapter(adapter);
    }

    private void updateListMargins() {
        // Copies the current layout params, keeping width and height, and changes only the left
        // and right margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        params.setMargins(marginLeft, 0, marginRight, 0);
        listView.setLayoutParams(params);
    }


    /**
     *  tab栏置底
     */
    public void scrollToEnd() {
        // The scroll target is the child count times the list width. For example, 5 children in a
        // 300px-wide list give 1500.
        int endX = listView.getChildCount() * listView.getWidth();
        listView.scrollTo(endX);
    }

    /**
     *  设置数据源
     */
    public void setDataSource(List<TabItem> list) {
        bindTabItems(list, 0);
    }

    /**
     * Wraps each TabItem in a SelectItemData holding its name, subtitle and type, and stores the
     * TabItem as the tag so listeners get it back. A null list leaves the current items untouched.
     * The adapter ignores a defaultSelected at or past the new list size.
     */
    public void bindTabItems(List<TabItem> list, int defaultSelected) {
        if (list == null) return;
        List<SelectItemData> data = new ArrayList<>();
        for (TabItem item : list) {
            SelectItemData tempData = new SelectItemData(item.getName(), item.subTitle, item.getType());
            tempData.setTag(item);
            data.add(tempData);
        }
        adapter.setItems(data);
        adapter.setSelectedIndex(defaultSelected);
        adapter.notifyDataSetChanged();
    }

    /**
     * 这个用于更新type
     */
    public void setSelectIndexForType(int type) {
        selectByType(type, true);
    }

    /**
     * A later put for the same type replaces the earlier intent.
     */
    public void putIntent(int type, Intent intent) {
        intentArray.put(type, intent);
    }

    public Intent getIntent(int type) {
        return intentArray.get(type);
    }

    public void removeIntent(int type) {
        // Stores null rather than deleting the key, so getIntent returns null for that type.
        intentArray.put(type, null);
    }

    public void clearIntents() {
        intentArray.clear();
    }

    public void hideLightView() {
        this.findViewById(R.id.tab_light_view).setVisibility(View.GONE);
    }

    public void setLightViewColor(int color) {
        // A color of 0 hides the light view instead of painting it.
        if (color == 0) {
            this.findViewById(R.id.tab_light_view).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.tab_light_view).setBackgroundColor(color);
            this.findViewById(R.id.tab_light_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the first item whose value equals type. If nothing matches, index stays 0 and the
     * first tab is selected. Lists with zero or one item are left unchanged. Unlike onTabClicked,
     * it does not skip the tab that is already selected, so with doCallback the listener fires
     * even when nothing changed.
     */
    private void selectByType(int type, boolean doCallback) {
        List<SelectItemData> datas = adapter.getItems();
        if (datas == null || datas.size() <= 1) {
            return;
        }
        int index = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getValue() == type) {
                // 大于3个跳转至指定的位置并滚到最后一位
                if (i >= 3) {
                    // A match at position 3 or later scrolls to i times the list width, capped at
                    // the child count times the width. For example, i = 4, width 300 and 6
                    // children give min(1200, 1800) = 1200. A width of 0 leaves the target at 0.
                    int offsetX = listView.getWidth() * i;
                    int scollX = listView.getChildCount() * listView.getWidth();
                    if (offsetX > 0) {
                        index = offsetX;
                    }
                    if (index > scollX) {
                        index = scollX;
                    }
                    listView.scrollTo(index);
                }
                // From here index holds the matched position, not the scroll offset.
                index = i;
                break;
            }
        }
        // 设置默认选中的index
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
        if (doCallback && listener != null) {
            listener.onSwitchChanged(index, (TabItem) adapter.getItem(index).getTag());
        }
    }

    /**
     * 这个用于更新type
     */
    public void setOnlySelectIndexForType(int type) {
        selectByType(type, false);
    }

    /**
     * Turns the type's adapter position into a visible child by subtracting the first visible
     * position. Lists with zero or one item return null. A type with no match is treated as
     * position 0.
     */
    public View getViewForType(int type) {
        List<SelectItemData> datas = adapter.getItems();
        if (datas == null || datas.size() <= 1) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getValue() == type) {
                index = i;
                break;
            }
        }
        index = index - listView.getFirstVisiblePosition();
        return listView.getChildAt(index);
    }




    /**
     * Reached from item clicks. Tapping the tab that is already selected does nothing, so the
     * listener only hears about real changes. The tag is cast to TabItem because bindTabItems
     * stores one there.
     */
    public void onTabClicked(int index) {
        if (index == adapter.getSelectedIndex()) {
            return;
        }
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onSwitchChanged(index, (TabItem) adapter.getItem(index).getTag());
        }

    }

}
