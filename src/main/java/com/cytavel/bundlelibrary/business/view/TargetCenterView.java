/*
 * Composite header view inflated from a layout, with its child views bound by ButterKnife. It
 * shows a refresh icon, a message row with an optional icon, a navigation link and a frame for
 * caller-supplied views. The refresh runs in stages: startRefreshAnim spins the icon.
 * stopRefreshAnim, called directly or by refreshDelayed after its delay, stops the spin, hides the
 * top row and plays a frame animation on the line image; 300 ms later it restores the static
 * images and shows the top row again. Taps on the message and navigation texts are forwarded to
 * the ClickListeners the caller sets.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytavel.bundlelibrary.R;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.DensityUtils;

public class TargetCenterView extends LinearLayout {

    /**
     * Bound fields are package-private so the binding class can assign them; they are null before
     * binding and after unbind.
     */
    @BindView(R.id.target_refresh_img)
    ImageView refreshImgView;
    @BindView(R.id.view_bottom_img)
    ImageView lineImgView;
    @BindView(R.id.view_top_llt)
    LinearLayout topLltView;

    @BindView(R.id.target_top_info)
    LinearLayout infoLltView;
    @BindView(R.id.target_top_msg)
    TextView msgTxtView;
    @BindView(R.id.target_top_navi)
    TextView naviTxtView;

    @BindView(R.id.target_info_split)
    View splitView;
    @BindView(R.id.fl_top_info)
    FrameLayout flTopInfo;

    private AnimationDrawable animationDrawable;

    /**
     * The no-argument Handler uses the Looper of the thread that creates the view, so the delayed
     * steps run on that thread.
     */
    private Handler handler = new Handler();
    private ClickListener naviListener, messageListener;

    private int nearBikeCount;

    public interface ClickListener {
        void onClick();
    }

    public TargetCenterView(Context context) {
        super(context);
        initView(context, null);
    }

    public TargetCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TargetCenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_center_targetsite, this);
        // Binding must follow inflation, because the views are looked up among the children just
        // inflated.
        ButterKnife.bind(this);

        TypedArray typedArray;
        if (attrs == null) {
            typedArray = null;
        } else {
            typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.TargetCenterView);
        }

        if (typedArray != null) {
            // The navigation text and its divider default to visible when the attribute is absent;
            // without attributes, their visibility comes from the layout.
            setTargetNaviVisible(typedArray.getBoolean(R.styleable.TargetCenterView_target_navi_visible, true));
        }
    }

    public void addTopView(View view) {
        flTopInfo.addView(view);
    }

    public void removeTopViews() {
        flTopInfo.removeAllViews();
    }

    public void setOnNaviClickListener(ClickListener listener) {
        naviListener = listener;
    }

    public void setOnMessageListener(ClickListener listener) {
        messageListener = listener;
    }

    public void startRefreshAnim() {
        // Switches to the loading image before the rotation starts.
        refreshImgView.setImageResource(R.drawable.shuaxin_loading);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_rotate);
        if (animation != null) {
            // A linear interpolator keeps the rotation at a constant speed instead of easing in
            // and out.
            animation.setInterpolator(new LinearInterpolator());
        }
        try {
            refreshImgView.startAnimation(animation);
        } catch (Exception e) {
            AppLogger.logException("TargetCenterView", e);
        }
    }

    /**
     * Example: with 1000 ms, the icon spins for about a second, then the line animation plays, and
     * the static images return about 300 ms after that.
     */
    public void refreshDelayed(long delay) {
        startRefreshAnim();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshAnim();
            }
        }, delay);
    }

    public void stopRefreshAnim() {
        refreshImgView.clearAnimation();
        // Stopping the spin here also starts the line animation; clearRefreshAnim stops the spin
        // alone.
        startLineAnim();
    }

    private void startLineAnim() {
        topLltView.setVisibility(GONE);
        lineImgView.setImageResource(R.drawable.anim_target);
        // A frame animation still running from an earlier refresh is stopped before the image is
        // replaced.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        // The cast requires the drawable set from anim_target to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) lineImgView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets both images to their static forms and brings back the top row hidden at
                // the start of this method.
                refreshImgView.setImageResource(R.drawable.shuaxin_yuanxin);
                lineImgView.setImageResource(R.drawable.shuaxin_line);
                topLltView.setVisibility(VISIBLE);
            }
        }, 300);
    }

    private void startSlowRotate() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_rotate_15s);
        animation.setInterpolator(new LinearInterpolator());
        refreshImgView.startAnimation(animation);
    }

    @OnClick(R.id.target_top_navi)
    public void onTargetNaviClick() {
        if (naviListener != null) naviListener.onClick();
    }

    @OnClick(R.id.target_top_msg)
    public void onMessageClick() {
        if (messageListener != null) messageListener.onClick();
    }

    public void setTargetInfoVisible(boolean isVisible) {
        infoLltView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTargetMessage(String message) {
        msgTxtView.setText(message);
    }

    /**
     * The info row is hidden only when the message is empty and icon is 0; icon is a drawable
     * resource id, with 0 meaning no icon. When the row is hidden, the message text's own
     * visibility is left unchanged.
     */
    public void setMessage(CharSequence message, int icon) {
        if (TextUtils.isEmpty(message) && icon == 0) {
            infoLltView.setVisibility(GONE);
        } else {
            infoLltView.setVisibility(VISIBLE);
            msgTxtView.setVisibility(VISIBLE);
        }
        msgTxtView.setText(message);
        if (icon == 0) {
            msgTxtView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The icon is drawn to the left of the text with 5 dp between them.
            Drawable drawable = ContextCompat.getDrawable(msgTxtView.getContext(), icon);
            msgTxtView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            msgTxtView.setCompoundDrawablePadding(DensityUtils.dp2px(msgTxtView.getContext(), 5f));
        }
    }

    /**
     * Counts as having content when the info row is visible, the message has text, or any compound
     * drawable is set.
     */
    public boolean hasContent() {
        return infoLltView.getVisibility() == VISIBLE ||
                !TextUtils.isEmpty(msgTxtView.getText())||!hasNoDrawable();
    }

    /**
     * True when the array is empty or every compound drawable in it is null.
     */
    private boolean hasNoDrawable(){
        Drawable[] drawables = msgTxtView.getCompoundDrawables();
        if(drawables == null || drawables.length == 0){
            return true;
        }
        for(Drawable d : drawables){
            if(d != null){
                return false;
            }
        }

        return true;
    }

    public void setTargetMsgVisible(boolean show) {
        msgTxtView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTargetNaviVisible(boolean show) {
        naviTxtView.setVisibility(show ? VISIBLE : GONE);
        // The divider is shown and hidden together with the navigation text.
        splitView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNearBikeCount(int count) {
        nearBikeCount = count;
    }

    public void clearRefreshAnim() {
        // Stops only the rotation, without starting the line animation that stopRefreshAnim
        // triggers.
        refreshImgView.clearAnimation();
    }
}
