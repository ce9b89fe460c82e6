/*
 * Builds a vertical layout with an icon row above a cancel line, then lets the subclass register
 * icons in onInitViews. setShareType fills the row with one equally wide icon per type. Each tap
 * goes to onShareTypeClick, which offers the type to the added channels in the order they were
 * added and stops at the first whose canShare is true. The click listener is told afterwards, with
 * the view's sourceType, whether or not any channel took the type. Cancel only calls the close
 * listener; the view does not remove or hide itself.
 */
package com.cytavel.bundlelibrary.share.shareView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.bundlelibrary.business.view.DebouncedClickListener;
import com.cytavel.publicbundle.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A share sheet: one icon a channel type in a row, and a cancel line. A tap hands the type to the first added
 * channel that can share it, then tells the click listener.
 */
public abstract class BaseShareView extends LinearLayout {

    public interface OnShareClickListener {
        void onShareClick(int shareType, int sourceType);
    }

    public interface OnCloseClickListener {
        void onCancel();
    }

    /**
     * Icon resource per share type, filled by subclasses through putIconRes and read by
     * setShareType when it builds the icons.
     */
    private final SparseIntArray iconRes = new SparseIntArray();
    private final List<Integer> shareTypes = new ArrayList<>();
    private final List<ShareChannel> channels = new ArrayList<>();
    private final LinearLayout iconRow;
    private int sourceType;
    private OnShareClickListener onShareClickListener;
    private OnCloseClickListener onCloseClickListener;

    public BaseShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        iconRow = new LinearLayout(context);
        iconRow.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 16f);
        iconRow.setPadding(padding, padding, padding, padding);
        addView(iconRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(android.view.View v) {
                if (onCloseClickListener != null) {
                    onCloseClickListener.onCancel();
                }
            }
        });
        addView(cancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs inside this constructor, before the subclass's own field initializers and
        // constructor body, so onInitViews can use only what this class has already set up.
        onInitViews();
    }

    protected abstract void onInitViews();

    protected void putIconRes(int shareType, int res) {
        iconRes.put(shareType, res);
    }

    /**
     * Call putIconRes first for each type: icons are built from the map as it is now, and a type
     * with no entry gets resource id 0 from SparseIntArray.
     */
    public void setShareType(List<Integer> types) {
        // Copies the caller's list, so later changes to that list don't reach this view; a null
        // list leaves no types and an empty row.
        shareTypes.clear();
        if (types != null) {
            shareTypes.addAll(types);
        }
        iconRow.removeAllViews();
        int size = DensityUtils.dp2px(getContext(), 48f);
        for (final Integer type : shareTypes) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconRes.get(type));
            icon.setTag(type);
            icon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(android.view.View v) {
                    onShareTypeClick(type);
                }
            });
            // Width 0 with weight 1 splits the row evenly: with four types, each icon takes a
            // quarter of the padded width and is 48dp high.
            LayoutParams params = new LayoutParams(0, size, 1f);
            iconRow.addView(icon, params);
        }
    }

    /**
     * Returns the internal list, not a copy; changing it does not rebuild the icons.
     */
    public List<Integer> getShareTypes() {
        return shareTypes;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.onShareClickListener = listener;
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.onCloseClickListener = listener;
    }

    public void addChannel(ShareChannel channel) {
        // Null and already added channels (compared with equals) are ignored. Add order sets
        // priority, since onShareTypeClick stops at the first channel that accepts a type.
        if (channel != null && !channels.contains(channel)) {
            channels.add(channel);
        }
    }

    protected void onShareTypeClick(int type) {
        for (ShareChannel channel : channels) {
            if (channel.canShare(type)) {
                channel.share(type);
                break;
            }
        }
        if (onShareClickListener != null) {
            onShareClickListener.onShareClick(type, sourceType);
        }
    }
}
