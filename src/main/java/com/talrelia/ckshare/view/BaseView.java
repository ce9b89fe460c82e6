/*
 * Abstract LinearLayout base that holds five share buttons (wxSession, wxLine, qqSession, qzone,
 * sina). A subclass creates them in updateLayout, which setShareType and setMultiColumn call after
 * storing their value. Once the buttons exist, applyShareTypeVisibility shows or hides them by the
 * shareType code and gives each a listener. That listener passes the clicked view and a button
 * number to the registered ShareChangeListener.
 */
package com.talrelia.ckshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 分享View组件
 */

public abstract class BaseView extends LinearLayout {

    /**
     * ShareView builds this many buttons and derives its row count from it.
     */
    protected final int buttonCount = 5;

    protected ImageView wxLineView; //微信朋友圈

    protected ImageView wxSessionView; //微信好友

    protected ImageView qqSessionView; //QQ

    protected ImageView qzoneView; //QQ空间

    protected ImageView sinaView;  //新浪

    protected int wxLineIconResId; //微信朋友圈图标
    protected int wxSessionIconResId; //微信好友图标
    protected int qqSessionIconResId; //QQ图标
    protected int qzoneIconResId; //QQ空间图标
    protected int sinaIconResId; //新浪图标

    /**
     * Read at click time, so it may be set before or after the buttons are built; while null,
     * clicks are ignored.
     */
    protected ShareChangeListener shareChangeListener;

    // 显示的按钮类型
    protected int shareType = 1111;//默认显示全部分享

    protected int multiColumn = 1; //默认每行一个按钮

    // size=5 里面为各个按钮
    // index   0            1           2       3           4
    //        微信好友    微信朋友圈       QQ      QQ空间    新浪

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after BaseView's field initializers, so shareType 1111 and multiColumn 1 are
        // already in place as attribute defaults; ShareView's version ends by calling
        // updateLayout, so the buttons exist once construction returns.
        readAttributes(context, attrs);
    }

    /**
     * 设置分享类型
     */
    public void setShareType(int shareType) {
        // Rebuilds the whole layout with new button views, so icons set through the
        // set...ImageResId methods give way to the attribute or built-in icons.
        this.shareType = shareType;
        updateLayout();
    }

    /**
     * 设置每行多少个按钮
     */
    public void setMultiColumn(int multiColumn) {
        this.multiColumn = multiColumn;
        updateLayout();
    }

    /**
     * 根据分享类型设置各按钮的可见性
     */
    protected void applyShareTypeVisibility() {
        // The last three digits act as flags: hundreds for both wx buttons, tens for sina, units
        // for both QQ buttons. For example, 1101 shows wx and QQ and hides sina. A code not
        // listed, such as 1000, leaves visibility as it was, but listeners are still bound.
        switch (shareType) {
            case 1001: //QQ
                setWXShareVisibility(View.GONE);
                setQQShareVisibility(View.VISIBLE);
                setSinaShareVisibility(View.GONE);
                break;
            case 1010://新浪
                setWXShareVisibility(View.GONE);
                setQQShareVisibility(View.GONE);
                setSinaShareVisibility(View.VISIBLE);
                break;
            case 1011://QQ，新浪
                setWXShareVisibility(View.GONE);
                setQQShareVisibility(View.VISIBLE);
                setSinaShareVisibility(View.VISIBLE);
                break;
            case 1100://微信
                setWXShareVisibility(View.VISIBLE);
                setQQShareVisibility(View.GONE);
                setSinaShareVisibility(View.GONE);
                break;
            case 1101://微信，QQ
                setWXShareVisibility(View.VISIBLE);
                setQQShareVisibility(View.VISIBLE);
                setSinaShareVisibility(View.GONE);
                break;
            case 1110://微信，新浪
                setWXShareVisibility(View.VISIBLE);
                setQQShareVisibility(View.GONE);
                setSinaShareVisibility(View.VISIBLE);
                break;
            case 1111://全部分享
                setWXShareVisibility(View.VISIBLE);
                setQQShareVisibility(View.VISIBLE);
                setSinaShareVisibility(View.VISIBLE);
                break;
        }
        // Needed on every rebuild because updateLayout creates new ImageView objects with no
        // listeners.
        bindClickListeners();
    }

    private void setWXShareVisibility(int visibility) {
        // Both wx buttons always share one visibility; updateLayout must have created them before
        // this runs.
        wxLineView.setVisibility(visibility);
        wxSessionView.setVisibility(visibility);
    }

    private void setQQShareVisibility(int visibility) {
        qqSessionView.setVisibility(visibility);
        qzoneView.setVisibility(visibility);
    }

    private void setSinaShareVisibility(int visibility) {
        sinaView.setVisibility(visibility);
    }

    private void bindClickListeners() {
        // Numbers are 1-based in ShareView's creation order, not this call order: wxSession 1,
        // wxLine 2, qqSession 3, qzone 4, sina 5.
        if (wxLineView != null) {
            wxLineView.setOnClickListener(new ShareButtonClickListener(
                            2
                    )
            );
        }
        if (wxSessionView != null) {
            wxSessionView.setOnClickListener(new ShareButtonClickListener(
                            1
                    )
            );
        }
        if (qqSessionView != null) {
            qqSessionView.setOnClickListener(new ShareButtonClickListener(
                            3
                    )
            );
        }
        if (qzoneView != null) {
            qzoneView.setOnClickListener(new ShareButtonClickListener(
                    4
            ));
        }
        if (sinaView != null) {
            sinaView.setOnClickListener(new ShareButtonClickListener(
                    5
            ));
        }
    }

    public void setOnShareChangeListener(ShareChangeListener listener) {
        this.shareChangeListener = listener;
    }

    public void setWXLineImageResId(int resId) {
        // Changes only the current view and not the icon field, so the next updateLayout brings
        // back the attribute or built-in icon.
        wxLineView.setImageResource(resId);
    }

    public void setWXSessionImageResId(int resId) {
        wxSessionView.setImageResource(resId);
    }

    public void setQQSessionImageResId(int resId) {
        qqSessionView.setImageResource(resId);
    }

    public void setQZoneImageResId(int resId) {
        qzoneView.setImageResource(resId);
    }

    public void setSinaImageResId(int resId) {
        sinaView.setImageResource(resId);
    }

    /**
     * Must create the five button fields before applyShareTypeVisibility, which dereferences them.
     */
    abstract protected void updateLayout();

    /**
     * 读取属性
     */
    abstract protected void readAttributes(Context context, AttributeSet attrs);

    /**
     * A non-static inner class, so onClick reads the enclosing view's current listener; each
     * instance keeps one fixed button number.
     */
    public class ShareButtonClickListener implements OnClickListener {

        private int buttonIndex;

        public ShareButtonClickListener(int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void onClick(View v) {
            if (shareChangeListener != null) {
                shareChangeListener.onShareClick(v, buttonIndex);
            }
        }

    }

}
