/*
 * Wraps an Android PopupWindow behind a builder. The nested Builder writes settings straight into
 * the private fields of one helper instance; build() then creates the PopupWindow from those
 * fields and returns that same helper. The show methods and dismiss act on that window and do
 * nothing while it is null, which is only the case before build() has run. The content comes
 * either from a View or from an inflated layout resource, and setting one clears the other. After
 * build(), width and height hold either the sizes passed to setSize or, when either was zero, the
 * measured size of the content.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowHelper {

    /**
     * Null until createPopupWindow runs; every show and dismiss method checks it before use.
     */
    private PopupWindow popupWindow;
    private Context context;
    //popupwindow width
    private int width;
    //popupwindow height
    private int height;
    //是否可点击
    private boolean focusable = true;
    //点击外部可消失
    private boolean outsideTouchable = true;
    //layoutId
    private int layoutResId = -1;
    //contView
    private View contentView;
    //动画
    private int animationStyle = -1;
    //是否显示在屏幕内
    private boolean clippingEnabled = true;
    /**
     * When false, applyConfig never calls setIgnoreCheekPress, so the window keeps its default.
     */
    private boolean ignoreCheekPress = false;
    //输入模式
    private int inputMethodMode = -1;
    /**
     * -1 marks "not set", like inputMethodMode; applyConfig only applies values other than -1.
     */
    private int softInputMode = -1;
    /**
     * Unlike the -1 guarded fields, this is always applied, so the default true is written to
     * every window.
     */
    private boolean touchable = true;
    private PopupWindow.OnDismissListener onDismissListener;
    private View.OnTouchListener onTouchListener;

    private PopupWindowHelper(Context context) {
        this.context = context;
    }

    /**
     * Before build() this is the value given to setSize (0 if none); after build() it may hold the
     * measured content width instead.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 在一个view下面显示
     */
    public PopupWindowHelper showAsDropDown(View anchor, int xoff, int yoff) {
        // A no-op before build(), but it still returns the helper so calls can be chained.
        if (this.popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
        return this;
    }

    /**重载一个只有view的方法，显示view附近*/
    public PopupWindowHelper showAsDropDown(View anchor) {
        if (this.popupWindow != null) {
            popupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    /**显示在一个view的某个位置*/
    public PopupWindowHelper showAtLocation(View anchor, int gravity, int x, int y) {
        if (this.popupWindow != null) {
            popupWindow.showAtLocation(anchor, gravity, x, y);
        }
        return this;
    }

    /**配置popupwindow的属性*/
    private void applyConfig(PopupWindow window) {
        // Always applied, so the default true is written even when the builder never touched it.
        window.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            window.setIgnoreCheekPress();
        }

        //输入法
        if (inputMethodMode != -1) {
            // Only a mode passed to the builder is forwarded; otherwise the window's own default
            // input method mode stays.
            window.setInputMethodMode(inputMethodMode);
        }
        //软件输入模式
        if (softInputMode != -1) {
            window.setSoftInputMode(softInputMode);
        }

        //dismiss监听
        if (onDismissListener != null) {
            window.setOnDismissListener(onDismissListener);
        }

        //press监听
        if (onTouchListener != null) {
            // The interceptor receives touch events sent to the popup before the popup handles
            // them.
            window.setTouchInterceptor(onTouchListener);
        }
        //touchable
        window.setTouchable(touchable);
    }

    /**创建popupwindow*/
    private PopupWindow createPopupWindow() {
        // A View given to the builder takes precedence; otherwise the layout resource is inflated
        // without a parent.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        }
        //setcontent和他的宽高
        if (width != 0 && height != 0) {
            // An explicit size is used only when both dimensions are nonzero; for example
            // setSize(300, 0) falls through to WRAP_CONTENT for both.
            popupWindow = new PopupWindow(contentView, width, height);
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //设置动画
        if (animationStyle != -1) {
            // -1 keeps the platform's default popup animation.
            popupWindow.setAnimationStyle(animationStyle);
        }

        //其他属性
        applyConfig(popupWindow);
        //设置成可点击的状态
        popupWindow.setFocusable(focusable);
        //设置背景色
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //点击外部可消失
        popupWindow.setOutsideTouchable(outsideTouchable);
        //设置popupwindow的宽高
        if (width == 0 || height == 0) {
            // Measuring with UNSPECIFIED lets the content report its natural size; both fields are
            // overwritten, so setSize(300, 0) ends with width and height both taken from the
            // measurement.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //如果外面没有设置宽高，会根据测量数值重新计算下
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }
        popupWindow.update();

        return popupWindow;
    }

    /**
     * Safe to call before build(), when there is no window to dismiss yet.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Owns one helper from construction on; each setter mutates that helper directly, and build()
     * fills in its window.
     */
    public static class Builder {
        private PopupWindowHelper helper;

        public Builder(Context context) {
            helper = new PopupWindowHelper(context);
        }

        /**
         * A 0 in either value makes build() use WRAP_CONTENT and the measured content size for
         * both dimensions.
         */
        public Builder setSize(int width, int height) {
            helper.width = width;
            helper.height = height;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            helper.focusable = focusable;
            return this;
        }

        /**
         * Clears any View set earlier, so build() inflates this resource instead.
         */
        public Builder setLayoutResId(int resId) {
            helper.layoutResId = resId;
            helper.contentView = null;
            return this;
        }

        /**
         * Resets the layout id to -1, so this View is used and no resource is inflated.
         */
        public Builder setContentView(View contentView) {
            helper.contentView = contentView;
            helper.layoutResId = -1;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            helper.outsideTouchable = touchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            helper.animationStyle = animationStyle;
            return this;
        }

        /**
         * 设置popupwindow可否显示在屏幕之外
         */
        public Builder setClippingEnabled(boolean enabled) {
            helper.clippingEnabled = enabled;
            return this;
        }

        public Builder setIgnoreCheekPress(boolean ignoreCheekPress) {
            helper.ignoreCheekPress = ignoreCheekPress;
            return this;
        }

        /**
         * 设置输入法模式
         */
        public Builder setInputMethodMode(int mode) {
            helper.inputMethodMode = mode;
            return this;
        }

        /**
         * 监听消失
         */
        public Builder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            helper.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setSoftInputMode(int softInputMode) {
            helper.softInputMode = softInputMode;
            return this;
        }

        public Builder setTouchable(boolean touchable) {
            helper.touchable = touchable;
            return this;
        }

        /**
         * 监听触摸
         */
        public Builder setOnTouchListener(View.OnTouchListener onTouchListener) {
            helper.onTouchListener = onTouchListener;
            return this;
        }

        /**
         * Creates a new PopupWindow on each call, replacing the helper's previous one, and returns
         * the helper rather than the window.
         */
        public PopupWindowHelper build() {
            helper.createPopupWindow();
            return helper;
        }
    }


}
