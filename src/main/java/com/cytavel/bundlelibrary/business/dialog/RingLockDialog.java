/*
 * A modal dialog with an icon that plays a frame animation, a title, a message, two optional text
 * buttons and a close icon. inflateView must be called first: it inflates the layout, binds the
 * views and adds them at 80% of the screen width, and the setters that follow dereference those
 * bound views. Each text button runs its listener if one is set and then dismisses the dialog; the
 * close icon dismisses first and then runs its listener. dismiss hands the icon to
 * AnimationHelper.clearBackground before closing the dialog.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.util.AnimationHelper;

public class RingLockDialog extends Dialog {

    /**
     * 上下文environment
     */
    private Context context;

    /**
     * 左边按钮
     */
    private TextView leftButton;

    /**
     * 右边按钮
     */
    private TextView rightButton;

    /**
     * 标题
     */
    private TextView title;
    /**
     * 提示内容
     */
    private TextView message;

    /**
     * 左边按钮点击事件
     */
    private OnLeftClickListener leftListener;
    /**
     * 右边按钮点击事件
     */
    private OnRightClickListener rightListener;
    /**
     * 关闭按钮的点击事件
     */
    private OnCloseListener closeListener;

    /**
     * icon
     */
    private ImageView icon;

    /**
     * Used inside the anonymous click listeners, where this would refer to the listener instead of
     * the dialog.
     */
    private RingLockDialog self = this;


    /**
     * 构造函数
     */
    public RingLockDialog(Context context) {
        // Falls back to the R.style.loadingdialog theme.
        this(context, R.style.loadingdialog);
    }


    /**
     * 构造函数
     *
     * @param context 上下文
     * @param theme   样式
     */
    public RingLockDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    public RingLockDialog inflateView() {
        // Inflated with no parent, so the root's own layout params are dropped; addContentView
        // below supplies the size instead.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_lock_ring_dialog, null);
        bindViews(layout);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen gives 864 px.
        int width = (int) (dm.widthPixels * 0.8f); // 宽度设置为屏幕的0.8
        this.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only outside touches are blocked here; the back key still cancels unless
        // setDismissible(false) is called.
        setCanceledOnTouchOutside(false);

        return this;
    }


    public RingLockDialog setDismissible(boolean dismissible) {
        // Controls whether the back key can cancel the dialog; outside touches are already
        // disabled by inflateView.
        this.setCancelable(dismissible);
        return this;
    }


    /**
     * 设置文本
     *
     * @param titleMsg 对话框标题
     * @param msg      对话框内容
     */
    public RingLockDialog setTexts(String titleMsg, String msg) {
        title.setText(titleMsg);
        message.setText(msg);
        return this;
    }


    /**
     * 设置图标
     */
    public RingLockDialog setIconWithSize(int idRes, int width, int height) {

        // The cast requires the icon's parent to be a LinearLayout, or a ClassCastException is
        // thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
        params.width = width;
        params.height = height;
        icon.setLayoutParams(params);

        // idRes is handed to AnimationHelper.playFrameAnimation together with the resized icon.
        AnimationHelper.playFrameAnimation(icon, idRes);
        return this;
    }

    /**
     * 绑定控件
     *
     * @param layout
     */
    private void bindViews(View layout) {


        icon = layout.findViewById(R.id.icon_iv);

        title = layout.findViewById(R.id.title_ring_lock_tv);
        message = layout.findViewById(R.id.msg_ring_lock_tv);
        rightButton = layout.findViewById(R.id.click_right);
        leftButton = layout.findViewById(R.id.click_left);

        // The listener runs before the dialog closes, so it still sees the dialog as showing.
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick();
                }
                self.dismiss();
            }
        });

        rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick();
                }
                self.dismiss();
            }
        });

        // Reverse order from the text buttons: the dialog is dismissed first and the close
        // listener runs afterwards.
        layout.findViewById(R.id.close_iv).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
                if (closeListener != null) {
                    closeListener.onClick();
                }
            }
        });


    }


    /**
     * 设置左按钮
     *
     * @param content 按钮中的内容
     */
    public RingLockDialog setLeftButton(String content, OnLeftClickListener leftClickListener) {
        // Null or empty text hides the button with GONE, so it takes no space, but the listener is
        // still stored.
        leftButton.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        leftButton.setText(content);
        leftListener = leftClickListener;
        return this;
    }

    /**
     * 设置右按钮
     *
     * @param content 按钮中的显示内容
     */
    public RingLockDialog setRightButton(String content, OnRightClickListener rightClickListener) {
        rightButton.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        rightButton.setText(content);
        rightListener = rightClickListener;
        return this;
    }


    /**
     * 设置关闭按钮
     */
    public RingLockDialog setCloseListener(OnCloseListener closeListener) {
        // Called only from the close icon's click handler, after the dialog has been dismissed.
        this.closeListener = closeListener;
        return this;
    }

    /**
     * 对话框左侧按钮点击事件的接口定义
     */
    public interface OnLeftClickListener {
        void onClick();
    }

    /**
     * 对话框右侧按钮点击事件的接口定义
     */
    public interface OnRightClickListener {
        void onClick();
    }

    /**
     * 对话框关闭按钮的点击事件接口定义
     */
    public interface OnCloseListener {
        void onClick();
    }

    @Override
    public void dismiss() {
        // The icon is passed to AnimationHelper.clearBackground before super.dismiss() closes the
        // window.
        AnimationHelper.clearBackground(icon);
        super.dismiss();
    }

}
