/*
 * Builds and shows a configurable Android dialog with a title, message, optional custom view, top
 * and title images, close icon, up to two buttons and an optional countdown. Callers chain setters
 * on the nested Builder and then call create(). create() inflates view_easybike_dialog, applies
 * the options to its child views in a fixed order and returns the dialog. show() then sizes the
 * window to the width computed in create(). A countdown runs on a background thread that posts
 * ticks to a Handler; the Handler updates the countdown label and, at zero, calls the positive or
 * negative listener. A static dismissed flag, set by dismiss(), stops that thread and is shared by
 * every instance.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.DebouncedClickListener;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.DensityUtils;

/**
 * Dialog whose window width comes from the builder rather than from the theme, and whose dismiss()
 * signals the countdown thread to stop.
 */
public class EasyBikeDialog extends Dialog {

    /**
     * Static, so there is one flag for every EasyBikeDialog in the process. dismiss() on any
     * dialog sets it, and the countdown task clears it when it starts and checks it before each
     * one-second tick.
     */
    private static boolean dismissed;

    /**
     * Window width in pixels, applied in show(). create() sets it to the screen width times the
     * builder's widthRatio; if setWidth is never called, 0 is passed to setLayout as is.
     */
    private int width;

    /**
     * 设置宽度
     */
    public void setWidth(int width) {
        // Takes effect on the next show(), so calling it after create() still changes the width
        // used when the dialog appears.
        this.width = width;
    }

    protected EasyBikeDialog(Context context) {
        super(context);
    }

    /**
     * Used by Builder.create() with the easybikedialog theme. The nested Builder can reach this
     * protected constructor because it is a member of this class.
     */
    protected EasyBikeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The flag is set after the platform dismiss, so a running countdown loop exits at its next
     * check, which comes at most about one second later.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissed = true;
    }


    @Override
    public void show() {
        // Returns without showing when the context is an Activity that is already finishing,
        // because its window may no longer be able to host a dialog.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        try {
            // setLayout must run before super.show() so the window opens at the builder's width;
            // the height follows the content. A failure from either call is logged under a fixed
            // tag instead of being thrown, and the dialog then does not appear.
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            super.show();
        } catch (Exception e) {
            AppLogger.error("CytaVelDialog", e);
        }
    }

    /**
     * Collects options in fields and turns them into a dialog in create(); every setter returns
     * this for chaining. For most int fields (colors, gravities, resource ids, margins) 0 means
     * unset, so create() keeps the layout's own value. As a result a color value of 0 can never be
     * applied.
     */
    public static class Builder {
        private Context context;
        /**
         * The positive and negative listeners are called by button clicks and also by the end of
         * the countdown. The close listener is called only by the close icon.
         */
        private DialogInterface.OnClickListener positiveListener, negativeListener,closeListener;
        private DialogInterface.OnKeyListener onKeyListener;
        private View customView;
        private int titleGravity;
        private int messageGravity;
        private int messageColor;
        private int positiveTextColor;
        private int negativeTextColor;
        private CharSequence message;
        private CharSequence title;
        private int titleImageRes;
        private int topImageRes;
        private int closeIconRes;
        private boolean showClose;
        private int topImagePaddingTop; //顶部图片PaddingTop
        private int topImagePaddingLeft;
        private int topImagePaddingRight;
        private int topImagePaddingBottom;
        private int topImageBackgroundColor;
        private int topImageBackgroundRes;
        /**
         * Null text hides the matching button in create(). Text set from a resource id is resolved
         * right away in the setter.
         */
        private String positiveText, negativeText;
        private int positiveBackgroundRes, negativeBackgroundRes;
        /**
         * countdownPositive picks which listener the countdown fires at zero. cancelable starts as
         * true and is passed straight to the dialog.
         */
        private boolean countdownPositive, cancelable = true;
        /**
         * Taken from the inflated layout in create() and kept here because the handler updates its
         * text on every tick.
         */
        private TextView countdownView;
        private int style = 1; //对话框样式，见 Style
        /**
         * Holds the dialog from the most recent create(). The handler and all click listeners read
         * this field rather than a local copy. If the same builder builds twice, earlier dialogs'
         * callbacks therefore act on the newer dialog.
         */
        private EasyBikeDialog dialog;
        private float titleTextSize; // title 文字大小
        /**
         * 0 means no unit was given; create() then uses the one-argument setTextSize, whose unit
         * is sp.
         */
        private int titleTextSizeUnit = 0; // title 文字大小单位
        private int titleColor; //标题颜色
        private boolean titleBold = false; //标题字体是否加粗
        private int titleMarginTop; //标题顶部与控件的距离
        private int titleMarginLeft; //标题左部与控件的距离
        private int titleMarginRight; //标题右部与控件的距离
        private int titleMarginBottom; //标题底部与控件的距离
        private int messageMarginLeft; //内容左边距
        private int messageMarginTop; // 内容上边距
        private int messageRightMargin; //内容右边距
        private int messageBottomMargin; // 内容下边距
        private float lineSpacingMultiplier = 1.0f; //行间距倍数（值越大行间距越大）
        private float lineSpacingExtra = 0.0f; //行间距额外值
        private float messageTextSize = 16; // 内容文字大小
        private boolean cancelableOnTouchOutside; //默认点击外部不取消
        private int countdownSeconds = 60;
        private boolean showCountdown = false;
        private boolean styledButtons = false;
        private boolean dismissOnClick = true; //点击后是否取消对话框


        /**
         * Runs on the thread that create() starts when showCountdown is true. Once per second it
         * decrements countdown and posts message 0, or message 1 when the count reaches 0. It
         * stops when the count is done or any dialog is dismissed. Example: countdown 3 posts 0
         * (label 02), then 0 (label 01), then 1 after about three seconds.
         */
        private Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is static and stays true after any earlier dialog's dismiss.
                    // Without this reset the loop below would end at once and never tick.
                    if (dismissed) {
                        dismissed = false;
                    }
                    // If countdown starts at 0 or below, the loop body never runs, no message is
                    // posted and no listener fires.
                    while (!dismissed && countdown > 0) {
                        // An interrupt during the sleep ends the loop through the catch below,
                        // which only prints the stack trace.
                        Thread.sleep(1000);
                        countdown--;
                        if (countdown == 0) {
                            countdownHandler.sendEmptyMessage(1);
                        } else {
                            countdownHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        /**
         * Seconds left. The countdown thread decrements it and the handler reads it to show it. It
         * is declared after countdownTask, but the task reads it only when run, and by then it is
         * set.
         */
        private int countdown = 15;

        /**
         * Built when the Builder is constructed, so it binds to that thread's Looper, and that
         * thread must have one. Its callback touches views, so the Builder has to be made on the
         * main thread. Ticks from the background thread are then handled there.
         */
        private Handler countdownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                switch (msg.what) {
                    case 0:
                        // Pads single digits to two places: 9 becomes "09", while 10 and above
                        // print as they are.
                        String str = Integer.toString(countdown);
                        if (countdown < 10) {
                            str = "0" + countdown;
                        }
                        // Produces labels such as "( 09s )".
                        countdownView.setText("( " + str + "s )");
                        break;
                    case 1:
                        // At zero, the chosen listener is called only if the dialog is still
                        // showing. The dialog itself is not dismissed here; that is left to the
                        // listener.
                        if (dialog.isShowing()) {
                            if (countdownPositive) {
                                if (positiveListener != null) {
                                    // Reports BUTTON_POSITIVE, the same code a confirm click
                                    // reports, so the listener cannot tell a timeout from a tap.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            } else {
                                if (negativeListener != null) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        }
                        break;
                }
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        public Builder(Context context) {
            // This context supplies strings, resources and the screen size, and becomes the
            // dialog's context. It must be an Activity for show() to skip a finishing screen.
            this.context = context;
        }

        /**
         * 设置弹窗message内容
         *
         * @param message 内容
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Fraction of the screen width the dialog uses; the default is 0.735. Style.COMPACT
         * ignores it, because create() forces 0.77.
         */
        public Builder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        /**
         * 设置弹窗message内容
         *
         * @param message 内容
         */
        public Builder setMessage(int message) {
            // Resolves the resource now with getText, which keeps any styled spans, so the context
            // must be usable at call time.
            this.message = context.getText(message);
            return this;
        }

        /**
         * 设置内容居中方式
         *
         * @param messageGravity 如Gravity.CENTER，Gravity.CENTER_HORIZONTAL
         */
        public Builder setMessageGravity(int messageGravity) {
            // create() applies this to both the message container and the message view. When it is
            // non-zero it replaces the centering that an empty title would otherwise set.
            this.messageGravity = messageGravity;
            return this;
        }

        /**
         * 设置标题居中方式
         *
         * @param titleGravity 如Gravity.CENTER，Gravity.CENTER_HORIZONTAL
         */
        public Builder setTitleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        /**
         * 设置弹窗title图片
         *
         * @param titleImageRes 图片资源id
         */
        public Builder setTitleImage(int titleImageRes) {
            // The title image view is shown only when this is non-zero.
            this.titleImageRes = titleImageRes;
            return this;
        }

        /**
         * Values are in pixels. In create(), a 0 in any position falls back to a default that
         * depends on the case. COMPACT style overwrites left and right with 20 sp converted to
         * pixels.
         */
        public Builder setTitleMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.titleMarginLeft = marginLeft;
            this.titleMarginTop = marginTop;
            this.titleMarginRight = marginRight;
            this.titleMarginBottom = marginBottom;
            return this;
        }

        /**
         * Pixels, in the order left, top, right, bottom, applied as padding to the top image
         * container. They take effect only when a top image is set.
         */
        public Builder setTopImagePadding(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.topImagePaddingLeft = marginLeft;
            this.topImagePaddingTop = marginTop;
            this.topImagePaddingRight = marginRight;
            this.topImagePaddingBottom = marginBottom;
            return this;
        }

        /**
         * Pixels. Each 0 falls back to a default in create(), and all four apply only when the
         * message is not empty.
         */
        public Builder setMessageMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.messageMarginLeft = marginLeft;
            this.messageMarginTop = marginTop;
            this.messageRightMargin = marginRight;
            this.messageBottomMargin = marginBottom;
            return this;
        }

        /**
         * 设置弹窗顶部图片
         *
         * @param topImageRes 图片资源id
         */
        public Builder setTopImage(int topImageRes) {
            this.topImageRes = topImageRes;
            return this;
        }

        /**
         * 设置弹窗顶部图片区域的背景色
         *
         * @param topImageBackgroundColor 背景色
         */
        public Builder setTopImageBackgroundColor(int topImageBackgroundColor) {
            // Used only when a top image is set. A non-zero top background resource is applied
            // after it in create() and replaces this color.
            this.topImageBackgroundColor = topImageBackgroundColor;
            return this;
        }

        /**
         * 设置右上角关闭小图标
         *
         * @param closeIconRes 小图标
         */
        public Builder setCloseIcon(int closeIconRes) {
            // Changes only the image; whether the icon is visible is controlled by setShowClose.
            this.closeIconRes = closeIconRes;
            return this;
        }

        /**
         * 是否展示右上角关闭，默认false
         *
         * @param showClose 是否展示
         */
        public Builder setShowClose(boolean showClose) {
            // Also changes the title's default top margin in create(): 13 dp with the icon and 20
            // dp without it.
            this.showClose = showClose;
            return this;
        }


        /**
         * 设置弹窗顶部图片区域的背景图
         *
         * @param topImageBackgroundRes 背景图
         */
        public Builder setTopImageBackground(int topImageBackgroundRes) {
            this.topImageBackgroundRes = topImageBackgroundRes;
            return this;
        }

        /**
         * 设置弹窗样式
         *
         * @param style 见 Style，默认 Style.DEFAULT
         */
        public Builder setStyle(int style) {
            // Takes one of the Style constants. Any other value skips the COMPACT width and
            // margins and both button styling branches.
            this.style = style;
            return this;
        }

        /**
         * 设置弹窗title
         *
         * @param title 文本资源id
         */
        public Builder setTitle(int title) {
            // Resolved now with getText, so styled spans in the resource are kept.
            this.title = context.getText(title);
            return this;
        }

        /**
         * 设置弹窗title
         *
         * @param title 文本
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * 是否使用粗体标题
         */
        public Builder setTitleBold(boolean titleBold) {
            // Uses the paint's fake-bold drawing rather than a bold typeface.
            this.titleBold = titleBold;
            return this;
        }

        /**
         * 0 leaves the layout's title color.
         */
        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * 设置内容字体颜色
         *
         * @param color 颜色值
         */
        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        /**
         * 设置内容字体大小
         *
         * @param textSize 文字大小
         */
        public Builder setMessageTextSize(float textSize) {
            this.messageTextSize = textSize;
            return this;
        }

        /**
         * create() checks only lineSpacingExtra. With an extra of 0, the multiplier passed here is
         * not applied.
         */
        public Builder setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
            this.lineSpacingExtra = lineSpacingExtra;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /**
         * 设置按钮的样式
         */
        public Builder setStyledButtons(boolean styledButtons) {
            // Sets selector backgrounds and text colors on both buttons. The DEFAULT and SPLIT
            // branches run after this in create() and overwrite both, so the effect shows only
            // with COMPACT or an unknown style.
            this.styledButtons = styledButtons;
            return this;
        }

        /**
         * 点击是否取消对话框，默认取消
         */
        public Builder setDismissOnClick(boolean dismissOnClick) {
            // Affects the close icon only when no close listener is set, and affects a button only
            // when that button has a listener. A button without a listener always dismisses on
            // click.
            this.dismissOnClick = dismissOnClick;
            return this;
        }


        /**
         * 设置标题文字大小
         */
        public Builder setTitleTextSize(float textSize) {
            // Resets the unit so create() uses the one-argument setTextSize in sp. A size of 0
            // keeps the layout's size.
            this.titleTextSizeUnit = 0;
            this.titleTextSize = textSize;
            return this;
        }

        /**
         * textSizeUnit is a TypedValue unit constant. When it is non-zero, create() passes it and
         * the size to setTextSize as given.
         */
        public Builder setTitleTextSize(int textSizeUnit, float textSize) {
            this.titleTextSizeUnit = textSizeUnit;
            this.titleTextSize = textSize;
            return this;
        }

        /**
         * 设置倒计时秒数，默认是15秒
         */
        public Builder setCountdown(int countdown) {
            // Starting seconds, 15 by default. create() reads it for the first label, and the
            // thread then decrements this same field. A builder reused for a second create()
            // starts from whatever is left.
            this.countdown = countdown;
            return this;
        }

        /**
         * 设置是否显示倒计时
         *
         * @param showCountdown true显示， false 不显示
         */
        public Builder setShowCountdown(boolean showCountdown) {
            // When true, create() starts the countdown thread at build time, before show() is
            // called.
            this.showCountdown = showCountdown;
            return this;
        }


        /**
         * 倒计时结束后是否触发右边按钮的点击事件
         */
        public boolean getCountdownPositive() {
            return countdownPositive;
        }

        /**
         * 设置倒计时结束后触发的按钮回调
         *
         * @param countdownPositive "true" 右边点击事件, "false"左边点击事件
         */
        public Builder setCountdownPositive(boolean countdownPositive) {
            // true fires the positive listener at zero, false fires the negative one. The field
            // starts as false.
            this.countdownPositive = countdownPositive;
            return this;
        }

        /**
         * 设置自定义布局，默认没有
         */
        public Builder setCustomView(View customView) {
            // create() adds this view to the custom container after removing the container's
            // children. The view must not already have a parent, or addView throws.
            this.customView = customView;
            return this;
        }

        /**
         * 设置取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置点击外部能否取消
         */
        public Builder setCanceledOnTouchOutside(boolean cancelableOnTouchOutside) {
            // Passed straight to the dialog in create(); it defaults to false.
            this.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * 设置确定按钮文字颜色（只在设置了按钮文案才有用）
         */
        public Builder setPositiveTextColor(int color) {
            // Applied only when positive text is set, and after the style branches, so it
            // overrides their colors.
            this.positiveTextColor = color;
            return this;
        }

        /**
         * 设置取消按钮文字颜色（只在设置了按钮文案才有用）
         */
        public Builder setNegativeTextColor(int color) {
            // Applied only when negative text is set, and after the style branches, so it
            // overrides their colors.
            this.negativeTextColor = color;
            return this;
        }

        /**
         * 设置确定按钮文字以及点击事件listener
         *
         * @param positiveText     资源id
         * @param positiveListener 监听事件
         */
        public Builder setPositiveButton(int positiveText, final DialogInterface.OnClickListener positiveListener) {
            // The text resource is read as a plain String, so any styling in it is dropped.
            this.positiveText = context.getString(positiveText);
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * 设置确定按钮文字以及点击事件listener
         *
         * @param positiveText     文本
         * @param positiveListener 监听事件
         */
        public Builder setPositiveButton(String positiveText, final DialogInterface.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * 设置取消按钮文字以及点击事件listener
         *
         * @param negativeText     资源id
         * @param negativeListener 监听事件
         */
        public Builder setNegativeButton(int negativeText, final DialogInterface.OnClickListener negativeListener) {
            // The text resource is read as a plain String, so any styling in it is dropped.
            this.negativeText = context.getString(negativeText);
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * 设置关闭按钮点击事件listener
         *
         * @param closeListener 监听事件
         */
        public Builder setCloseListener(final DialogInterface.OnClickListener closeListener) {
            // When set, the close icon calls only this listener, with BUTTON_NEUTRAL, and does not
            // dismiss the dialog; dismissing is then up to the listener.
            this.closeListener = closeListener;
            return this;
        }

        /**
         * 设置取消按钮文字以及点击事件listener
         *
         * @param negativeText     文本
         * @param negativeListener 监听事件
         */
        public Builder setNegativeButton(String negativeText, final DialogInterface.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * 设置确定按钮背景
         *
         * @param positiveBackgroundRes 按钮资源
         */
        public Builder setPositiveBackground(int positiveBackgroundRes) {
            // Applied only when positive text is set. In COMPACT style without a negative button,
            // a non-zero value also keeps the single-button right selector from being applied.
            this.positiveBackgroundRes = positiveBackgroundRes;
            return this;
        }

        /**
         * 设置取消按钮背景
         *
         * @param negativeBackgroundRes 按钮资源
         */
        public Builder setNegativeBackground(int negativeBackgroundRes) {
            this.negativeBackgroundRes = negativeBackgroundRes;
            return this;
        }

        /**
         * 创建弹窗
         */
        public EasyBikeDialog create() {
            // Builds a new dialog on each call and stores it in the dialog field. Later steps
            // override earlier ones on the same view: first styled buttons, then the style branch,
            // then each button's own background and text color. Caller-set button colors and
            // backgrounds therefore take precedence.
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new EasyBikeDialog(context, R.style.easybikedialog);

            View layout = inflater.inflate(R.layout.view_easybike_dialog, null);
            // Width is the screen width in pixels times the ratio. For a 1080 px screen, the
            // default 0.735 gives 793.8, cast to 793 px, and COMPACT's 0.77 gives 831 px.
            int width = DensityUtils.getScreenSize(context).x;
            // COMPACT writes widthRatio and the side title margins back into the builder fields,
            // replacing values the caller set.
            if (this.style == Style.COMPACT) {
                //紧凑样式，左右留白
                widthRatio = 0.77f;
                titleMarginLeft = DensityUtils.sp2px(context, 20f);
                titleMarginRight = DensityUtils.sp2px(context, 20f);
            }
            dialog.setWidth((int) (width * widthRatio));
            // The layout is attached here and set again with setContentView at the end, after
            // every child view is configured.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

            countdownView = (TextView) layout.findViewById(R.id.countdown);

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            TextView messageView = (TextView) layout.findViewById(R.id.message);

            titleView.setText(title);
            // An explicit unit takes priority. Without one, a non-zero size is applied in sp, and
            // 0 keeps the layout's size.
            if (titleTextSizeUnit != 0) {
                titleView.setTextSize(titleTextSizeUnit, titleTextSize);
            } else if (titleTextSize != 0) {
                titleView.setTextSize(titleTextSize);
            }
            if (titleBold) {
                titleView.getPaint().setFakeBoldText(true);
            }
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
            if (titleGravity != 0) {
                titleView.setGravity(titleGravity);
            }

            // A null or empty title hides the title view and centers the message. A non-zero
            // messageGravity below replaces this centering.
            if (title == null || title.length() == 0) {
                titleView.setVisibility(View.GONE);
                messageView.setGravity(Gravity.CENTER);
            }
            if (lineSpacingExtra != 0.0f) {
                messageView.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            }
            if (messageGravity != 0) {
                ((LinearLayout) layout.findViewById(R.id.message_llt)).setGravity(messageGravity);
                messageView.setGravity(messageGravity);
            }
            // The message is set to 15 dp on every build.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            if (messageColor != 0) {
                messageView.setTextColor(messageColor);
            }
            // The label first shows the raw count, for example "( 5s )". From the first tick on it
            // switches to the handler's padded form, "( 04s )".
            if (showCountdown) {
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setText("( " + countdown + "s )");
                Thread counter = new Thread(countdownTask);
                counter.start();
            } else {
                countdownView.setVisibility(View.GONE);
            }

            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }

            //更改按钮样式
            if (styledButtons) {
                layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.selector_easybikedialog_rightbtn);
                ((Button) layout.findViewById(R.id.cancel_btn)).setTextColor(context.getResources().getColorStateList(R.color.selector_easybikedialog_rightbtntxt));
                layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.selector_easybikedialog_leftbtn);
                ((Button) layout.findViewById(R.id.confirm_btn)).setTextColor(context.getResources().getColorStateList(R.color.selector_easybikedialog_leftbtntxt));
            }
            // DEFAULT shows the divider lines, hides the bottom spacer and turns both buttons into
            // transparent text buttons with fixed colors.
            if (style == Style.DEFAULT) {
                layout.findViewById(R.id.bottom_line_h).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.bottom_line_v).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.bottom_padding).setVisibility(View.GONE);
                layout.findViewById(R.id.confirm_btn).setBackgroundColor(0);
                ((Button) layout.findViewById(R.id.confirm_btn)).setTextColor(context.getResources().getColor(R.color.color_B1));
                layout.findViewById(R.id.cancel_btn).setBackgroundColor(0);
                ((Button) layout.findViewById(R.id.cancel_btn)).setTextColor(context.getResources().getColor(R.color.color_L));
            } else if (style == Style.SPLIT) {
                // In SPLIT, each inner margin depends on whether the other button has a listener,
                // not on whether it has text. With both listeners the margins are 7 dp each, a 14
                // dp gap, and a missing neighbour listener gives 15 dp. The outer margins are
                // always 15 dp.
                Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
                confirmBtn.setBackgroundResource(R.drawable.shape_bg_dialog_right_radius_btn);
                confirmBtn.setTextColor(context.getResources().getColor(R.color.color_W));
                LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams)confirmBtn.getLayoutParams();
                rightLayoutParams.setMargins(DensityUtils.dp2px(context, negativeListener == null ? 15f : 7f), 0, DensityUtils.dp2px(context, 15f),0);
                confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                confirmBtn.setLayoutParams(rightLayoutParams);

                Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
                cancelBtn.setBackgroundResource(R.drawable.shape_bg_dialog_left_radius_btn);
                cancelBtn.setTextColor(context.getResources().getColor(R.color.color_B2));
                LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams)cancelBtn.getLayoutParams();
                leftLayoutParams.setMargins(DensityUtils.dp2px(context, 15f), 0, DensityUtils.dp2px(context, positiveListener == null ? 15f : 7f),0);
                cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                cancelBtn.setLayoutParams(leftLayoutParams);

                LinearLayout bottomLayout = (LinearLayout)layout.findViewById(R.id.bottom_line_llt);
                ViewGroup.LayoutParams bottomParams = bottomLayout.getLayoutParams();
                // The button row is fixed at 40 dp high, and the spacer below it is set to 15 dp.
                bottomParams.height = DensityUtils.dp2px(context, 40f);
                bottomLayout.setLayoutParams(bottomParams);

                View bottomPadding = layout.findViewById(R.id.bottom_padding);
                ViewGroup.LayoutParams paddingLayoutParams = bottomPadding.getLayoutParams();
                paddingLayoutParams.height = DensityUtils.dp2px(context, 15f);
                bottomPadding.setLayoutParams(paddingLayoutParams);
            }
            if (titleImageRes != 0) {
                layout.findViewById(R.id.title_img).setVisibility(View.VISIBLE);
                ((ImageView) layout.findViewById(R.id.title_img)).setImageResource(titleImageRes);
            }
            if (topImageRes != 0) {
                layout.findViewById(R.id.top_img).setVisibility(View.VISIBLE);
                ((ImageView) layout.findViewById(R.id.top_img)).setImageResource(topImageRes);

                // Padding is applied only here, so it has no effect without a top image.
                layout.findViewById(R.id.top_img_llt).setPadding(topImagePaddingLeft, topImagePaddingTop, topImagePaddingRight, topImagePaddingBottom);

                if (topImageBackgroundColor != 0) {
                    layout.findViewById(R.id.top_img_llt).setBackgroundColor(topImageBackgroundColor);
                }

                // Checked after the color, so a background resource replaces a background color
                // when both are given.
                if (topImageBackgroundRes != 0) {
                    layout.findViewById(R.id.top_img_llt).setBackgroundResource(topImageBackgroundRes);
                }
            }
            layout.findViewById(R.id.title_close_img).setVisibility(showClose ? View.VISIBLE : View.GONE);
            if (closeIconRes != 0) {
                ((ImageView) layout.findViewById(R.id.title_close_img)).setImageResource(closeIconRes);
            }
            // With a close listener, a click only reports BUTTON_NEUTRAL. Without one it dismisses
            // when dismissOnClick is true and otherwise does nothing.
            layout.findViewById(R.id.title_close_img).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (closeListener!=null) {
                        closeListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    } else if (dismissOnClick) {
                        dialog.dismiss();
                    }
                }
            });

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn)).setText(negativeText);
            }
            // Non-null positive text keeps the confirm button, and null hides it. Empty text
            // counts as set here, but the empty check further down still hides the button row.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn)).setText(positiveText);
                if (positiveBackgroundRes != 0) {
                    layout.findViewById(R.id.confirm_btn).setBackgroundDrawable(context.getResources().getDrawable(positiveBackgroundRes));
                }
                if (positiveTextColor != 0) {
                    ((Button) layout.findViewById(R.id.confirm_btn)).setTextColor(positiveTextColor);
                }
                if (positiveListener != null) {
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Dismiss runs before the listener, so the listener sees a dialog that
                            // is already dismissed and a countdown flag that is already set.
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    // With text but no listener, the confirm button only dismisses, whatever
                    // dismissOnClick says.
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {

                // Without a positive button, COMPACT gives the cancel button the left-hand
                // selector, while other styles hide the vertical divider instead.
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                if (style == Style.COMPACT) {
                    layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.selector_easybikedialog_leftbtn);
                } else {
                    layout.findViewById(R.id.bottom_line_v).setVisibility(View.GONE);
                }

            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn)).setText(negativeText);
                if (negativeBackgroundRes != 0) {
                    layout.findViewById(R.id.cancel_btn).setBackgroundDrawable(context.getResources().getDrawable(negativeBackgroundRes));
                }
                if (negativeTextColor != 0) {
                    ((Button) layout.findViewById(R.id.cancel_btn)).setTextColor(negativeTextColor);
                }
                // Same order as the confirm button: dismiss first when allowed, then the listener
                // with BUTTON_NEGATIVE.
                if (negativeListener != null) {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                if (style == Style.COMPACT) {
                    // This runs after the positive branch, so COMPACT keeps a caller-set positive
                    // background and uses the right-hand selector only when none was given.
                    if (positiveBackgroundRes == 0) {
                        layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.selector_easybikedialog_rightbtn);
                    }
                } else {
                    layout.findViewById(R.id.bottom_line_v).setVisibility(View.GONE);
                }

            }
            // When neither button has text, the whole button row and the line above it are hidden.
            if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
                layout.findViewById(R.id.bottom_line_llt).setVisibility(View.GONE);
                layout.findViewById(R.id.bottom_line_h).setVisibility(View.GONE);
            }

            // A null message hides its container, and any non-null message shows it, even an empty
            // one.
            if (message != null) {
                messageView.setText(message);
                layout.findViewById(R.id.message_llt).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.message_llt).setVisibility(View.GONE);
            }
            if (customView != null) {
                // Children are removed before the view is added, so each build holds at most this
                // one custom view.
                layout.findViewById(R.id.cust_view_llt).setVisibility(View.VISIBLE);
                ((LinearLayout) layout.findViewById(R.id.cust_view_llt)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.cust_view_llt)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                layout.findViewById(R.id.cust_view_llt).setVisibility(View.GONE);
            }

            //当message和customView均为空时重置标题的边距
            if (TextUtils.isEmpty(message) && (customView == null)) {
                layout.findViewById(R.id.center_llt).setVisibility(View.GONE);
                // Weight 1 lets the title take the space left by the hidden center section. The
                // defaults are 25 dp at the sides and 20 dp at the top and bottom, each used only
                // where the set margin is 0.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                layoutParams.leftMargin = titleMarginLeft == 0 ? DensityUtils.dp2px(context, 25f) : titleMarginLeft;
                layoutParams.rightMargin = titleMarginRight == 0 ? DensityUtils.dp2px(context, 25f) : titleMarginRight;
                layoutParams.topMargin = titleMarginTop == 0 ? DensityUtils.dp2px(context, 20f) : titleMarginTop;
                layoutParams.bottomMargin = titleMarginBottom == 0 ? DensityUtils.dp2px(context, 20f) : titleMarginBottom;
                titleView.setLayoutParams(layoutParams);
            } else {
                //customView 不为空时
                if (customView != null) {
                    LinearLayout customLayout = ((LinearLayout) layout.findViewById(R.id.cust_view_llt));
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) customLayout.getLayoutParams();
                    // The custom container always gets 10 dp above and below; these margins are
                    // not configurable.
                    llp.topMargin = DensityUtils.dp2px(context, 10f);
                    llp.bottomMargin = DensityUtils.dp2px(context, 10f);
                    customLayout.setLayoutParams(llp);
                }

                // message 不为空
                if (!TextUtils.isEmpty(message)) {
                    LinearLayout messageLLT = ((LinearLayout) layout.findViewById(R.id.message_llt));
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) messageLLT.getLayoutParams();
                    // Without a title the default top margin is 20 dp, with one it is 0. The
                    // default bottom margin is 20 dp only when no custom view follows. Example:
                    // title present, no custom view, no margins set gives top 0, sides 25 dp and
                    // bottom 20 dp.
                    llp.topMargin = messageMarginTop == 0 ? (((title == null || title.length() == 0) ? DensityUtils.dp2px(context, 20f) : 0)) : messageMarginTop;
                    llp.leftMargin = messageMarginLeft == 0 ? DensityUtils.dp2px(context, 25f) : messageMarginLeft;
                    llp.rightMargin = messageRightMargin == 0 ? DensityUtils.dp2px(context, 25f) : messageRightMargin;
                    llp.bottomMargin = messageBottomMargin == 0 ? (customView == null ? DensityUtils.dp2px(context, 20f) : 0) : messageBottomMargin;
                    messageLLT.setLayoutParams(llp);
                }

                //title 不为空时
                if (!TextUtils.isEmpty(title)) {
                    LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                    titleLayoutParams.leftMargin = titleMarginLeft == 0 ? DensityUtils.dp2px(context, 28f) : titleMarginLeft;
                    titleLayoutParams.rightMargin = titleMarginRight == 0 ? DensityUtils.dp2px(context, 28f) : titleMarginRight;
                    // Reads the visibility set earlier from showClose, so the close-icon step must
                    // stay above this block.
                    boolean showCloseImage = layout.findViewById(R.id.title_close_img).getVisibility() == View.VISIBLE;
                    titleLayoutParams.topMargin = titleMarginTop == 0 ? (showCloseImage ? DensityUtils.dp2px(context, 13f) : DensityUtils.dp2px(context, 20f)) : titleMarginTop;
                    // The default bottom margin is 11 dp for COMPACT and 10 dp otherwise. Side
                    // defaults here are 28 dp, not the 25 dp used when the title stands alone.
                    titleLayoutParams.bottomMargin = titleMarginBottom == 0 ? (style == Style.COMPACT ? DensityUtils.dp2px(context, 11f) : DensityUtils.dp2px(context, 10f)) : titleMarginBottom;
                    titleView.setLayoutParams(titleLayoutParams);
                }
            }
            // Sets the fully configured layout as the dialog's whole content, replacing the view
            // attached earlier by addContentView.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Declared last but initialised with the other fields before the constructor body runs;
         * COMPACT overwrites it in create().
         */
        private float widthRatio = 0.735f;

    }

    /**
     * Values accepted by setStyle. The builder's default style value, 1, equals DEFAULT.
     */
    public interface Style {
        /**
         * 紧凑样式
         */
        int COMPACT = 0x00000000;
        /**
         * 默认样式：按钮之间显示分割线
         */
        int DEFAULT = 0x00000001;
        /**
         * 分离样式：圆角按钮左右排列
         */
        int SPLIT = 0x00000002;
    }
}
