/*
 * Agent that shows a full-width divider: createView builds a vertical LinearLayout in the default
 * divider color that holds one empty TextView 10 dp tall, and bindView does nothing. Its
 * (Fragment, WhiteBoardOwner) constructor is the one the second reflective attempt in BaseCard and
 * CellFactory finds.
 */
package com.cytavel.platform.butcherknife.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cytavel.platform.butcherknife.R;
import com.cytavel.platform.butcherknife.agent.BaseAgent;
import com.cytavel.platform.butcherknife.framework.WhiteBoardOwner;

/**
 * 用于构造一个高度可为默认大小的分隔栏的Agent
 */
public class DividerAgent extends BaseAgent {
    public DividerAgent(Fragment fragment, WhiteBoardOwner host) {
        super(fragment, host);
    }

    @Override
    public View createView(ViewGroup container) {
        return buildDivider();
    }

    @Override
    public void bindView(View convertView, ViewGroup parent) {

    }

    /**
     * 构建分割线
     */
    private View buildDivider() {
        LinearLayout containerBgView = new LinearLayout(getContext());
        containerBgView.setOrientation(LinearLayout.VERTICAL);
        containerBgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerBgView.setBackgroundColor(getContext().getResources().getColor(R.color.butcherknife_default_divider));
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewHolder viewHolder = new ViewHolder();
        TextView textView = new TextView(getContext());
        // The empty TextView sets the divider's height: at density 2.0 the value is 10 × 2 + 0.5 =
        // 20.5, cut to 20 px.
        textView.setHeight(dpToPx(getContext(), 10));
        viewHolder.textView = textView;
        containerBgView.addView(textView, containerParams);
        // The holder is stored as the tag so the TextView can be reached from the returned layout
        // without searching its children.
        containerBgView.setTag(viewHolder);
        return containerBgView;
    }

    /**
     * Viewholder
     */
    private static class ViewHolder {
        public TextView textView;
    }

    /**
     * Scales the argument by screen density and rounds to the nearest whole pixel by adding 0.5
     * before the cast; with no context the value comes back unscaled, so 10 gives 10.
     */
    private static int dpToPx(Context context, float px) {
        if (context == null) {
            return (int) px;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }
}
