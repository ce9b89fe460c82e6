/*
 * Extends ListView so that reaching the end of the list shows a footer row and asks a LoadListener
 * for more data, and so that the listener hears whether the list is scrolled to its top. All
 * decisions are made in the scroll listener. It compares the first row's top with topHeight, and
 * when the last adapter position is visible it checks where the last child ends. The footer has
 * three states: loading, with further loads blocked; a tap-to-load button; and a no-more-data
 * message. After each onRefresh the caller must call showLoadMoreButton or showNoMoreData, since
 * only those set canLoadMore back to true.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;

/**
 * 滑到底部加载更多的listview
 */

public class PullListView extends ListView {

    private View footView;
    /**
     * False while a load is in progress, which keeps onScroll from calling onRefresh again on
     * every scroll frame.
     */
    private boolean canLoadMore = true;
    private LoadListener listener;
    /**
     * Field initializers run after the ListView constructor, so resources are available here.
     */
    private String noMoreText = getResources().getString(R.string.no_more_data);
    private int topHeight;
    /**
     * 0 before the first scroll callback, then 1 for not at top and 2 for at top.
     */
    private int scrollState;
    /**
     * Set only by showNoMoreData and never cleared by this class, so once set it stays true.
     */
    private boolean noMoreData;
    private Handler handler;
    /**
     * Set when isOpenSingle is on and the last row ends above the list's bottom edge, and cleared
     * when the last row ends exactly at the bottom; removeFooter acts only while it is true.
     */
    private boolean footerNeeded;
    private boolean openPull = true;
    private boolean isOpenSingle = true;

    public PullListView(Context context) {
        super(context);
        initView(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 顶部偏移高度，用来判断ListView是否位于最上面
     */
    public void setTopHeight(int topHeight) {
        // onScroll counts the list as at its top when the first row's top equals this value; with
        // 0, a first row at top 0 reports true and one at top -10 reports false.
        this.topHeight = topHeight;
    }

    public void setOpenPull(boolean openPull) {
        this.openPull = openPull;
        // With openPull false, the end-of-list check in onScroll is skipped as well as the footer
        // being hidden.
        footView.setVisibility(openPull ? VISIBLE : GONE);
    }

    public void setIsOpenSingle(boolean isOpen) {
        isOpenSingle = isOpen;
    }

    /**
     * 设置没有更多数据内容
     */
    public void setNoMoreDataDetail(String text) {
        noMoreText = text;
    }

    private void initView(Context context) {
        setOnScrollListener(scrollListener);
        handler = new Handler(Looper.getMainLooper());
        footView = LayoutInflater.from(context).inflate(R.layout.view_lv_footview, null);
        // Added in the constructor, before any adapter can be set, so the footer is part of the
        // list's item count.
        addFooterView(footView);
    }

    public void setOnPullToRefreshListener(LoadListener loadListener) {
        listener = loadListener;
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (listener != null) {
                int newState = 1;
                View topView = null;
                if (firstVisibleItem == 0 && (topView = getChildAt(0)) != null && topView.getTop() == topHeight) {
                    newState = 2;
                }

                // The initial state 0 forces one report on the first callback; after that the
                // listener hears only transitions.
                if (scrollState == 0 || scrollState != newState) {
                    listener.onPositionChanged(newState != 1);
                    scrollState = newState;
                }

                // The last visible position being the last adapter position means the footer row
                // is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount && openPull) {
                    boolean show = false;
                    View lastView = getChildAt(getChildCount() - 1);
                    if (lastView != null) {

                        // A last child ending above the list height means the content is shorter
                        // than the list, and a bottom equal to the height means the end is reached
                        // exactly; any larger bottom leaves show false.
                        if (lastView.getBottom() < getHeight()) {
                            show = true;
                            if (isOpenSingle) {
                                footerNeeded = true;
                            }
                        } else if (lastView.getBottom() == getHeight()) {
                            footerNeeded = false;
                            show = true;
                        }
                        // Example: the user scrolls to the end while canLoadMore is true, so the
                        // footer switches to loading and onRefresh fires once; later scroll
                        // callbacks skip this until the caller resets canLoadMore.
                        if (show && canLoadMore && !noMoreData) {
                            showLoadingFooter();
                            listener.onRefresh();
                        } else if (noMoreData && isOpenSingle) {
                            // Posted to the main looper so the footer changes after the current
                            // scroll callback returns.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeFooter();
                                    showNoMoreData();
                                }
                            });
                        }

                    }
                }
            }
        }
    };

    public void showNoMoreData() {
        // canLoadMore is set true here, but noMoreData now keeps onScroll from loading.
        canLoadMore = true;
        noMoreData = true;
        footView.findViewById(R.id.footview_pb).setVisibility(GONE);
        TextView tv = footView.findViewById(R.id.footview_tv);
        tv.setText(noMoreText);
        // Clearing the click listener stops the no-more-data text from acting as the load button.
        footView.findViewById(R.id.footview_tv).setOnClickListener(null);
    }

    public boolean hasNoMoreData() {
        return noMoreData;
    }

    /**
     * Removes the footer only when the content was last seen not filling the list, and refreshes
     * drawable state only if the removal succeeded.
     */
    private void removeFooter() {
        if (footerNeeded) {
            int c = getFooterViewsCount();
            if (c > 0) {
                if (removeFooterView(footView)) {
                    refreshDrawableState();
                }
            }
        }
    }

    public void showLoadMoreButton() {
        canLoadMore = true;
        // The no-more-data state takes priority over showing the button.
        if (noMoreData) {
            showNoMoreData();
        } else {
            footView.findViewById(R.id.footview_pb).setVisibility(GONE);
            TextView tv = footView.findViewById(R.id.footview_tv);
            tv.setText(getResources().getString(R.string.click_load_more_data));
            footView.findViewById(R.id.footview_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingFooter();
                    if (listener != null)
                        listener.onRefresh();
                }
            });
        }
    }

    private void showLoadingFooter() {
        int c = getFooterViewsCount();
        // Re-adds the footer if removeFooter took it out earlier.
        if (c == 0) {
            addFooterView(footView);
        }
        canLoadMore = false;
        footView.findViewById(R.id.footview_pb).setVisibility(VISIBLE);
        TextView tv = footView.findViewById(R.id.footview_tv);
        tv.setText(getResources().getString(R.string.load_more_data));
        footView.findViewById(R.id.footview_tv).setOnClickListener(null);
    }


    public interface LoadListener {
        void onRefresh();

        void onPositionChanged(boolean isTop);
    }
}
