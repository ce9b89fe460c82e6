/*
 * Template base activity whose onCreate sets the layout from getLayoutId when it is positive,
 * calls initView, and then notifies an optional LifecycleListener. Each later lifecycle callback
 * first calls super and then forwards to the same listener. onDestroy marks the activity
 * destroyed, notifies the listener and then drops it, so no callback reaches it afterwards. Slide
 * transition helpers are offered for subclasses to call themselves.
 */
package com.cytavel.allpay.base;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Visibility;
import android.view.Gravity;

import com.cytavel.allpay.base.activity.ActivityHost;
import com.cytavel.allpay.base.lifecycle.LifecycleListener;

/**
 * 抽象的Activity
 */

public abstract class AllPayBaseActivity extends AllPayAbstractFragmentActivity implements ActivityHost {

    private LifecycleListener lifecycleListener;
    private boolean destroyed;

    /**
     * To receive onCreate, the listener must be set before onCreate reaches the notification step,
     * for example from a subclass's initView.
     */
    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // A subclass returning 0 or a negative id skips setContentView, for example to set its
        // content itself in initView.
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        initView();

        // This runs after initView, so a listener assigned inside initView still receives
        // onCreate; every callback copies the field into a local before the null check.
        LifecycleListener listener = this.lifecycleListener;
        if (listener != null) {
            listener.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleListener listener = this.lifecycleListener;
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LifecycleListener listener = this.lifecycleListener;
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LifecycleListener listener = this.lifecycleListener;
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;

        LifecycleListener listener = this.lifecycleListener;
        if (listener != null) {
            listener.onDestroy();
            // Clearing the reference after notifying means the activity no longer holds the
            // listener once it is destroyed.
            this.lifecycleListener = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        LifecycleListener listener = this.lifecycleListener;
        if (listener != null) {
            listener.onLowMemory();
        }
    }

    /**
     * Return a positive layout resource id to have onCreate inflate it; any other value leaves the
     * content view unset.
     */
    protected abstract int getLayoutId();

    protected void initView() {}

    protected void validateMessage(String message) {
        if (!isFinishing() && !isDestroyed()
                && TextUtils.isEmpty(message)) {
        }
    }

    public boolean isAnimationEnabled() {
        return true;
    }

    /**
     * onCreate does not call this, so subclasses must call it; on API 21 and above, one Slide
     * instance serves as the reenter, return and exit transition.
     */
    protected void setupTransitions() {
        if (Build.VERSION.SDK_INT >= 21) {
            Visibility transition = createSlideTransition();
            getWindow().setReenterTransition(transition);
            getWindow().setReturnTransition(transition);
            getWindow().setExitTransition(transition);
        }
    }

    /**
     * Gravity.START follows the layout direction, so views slide from the left in left-to-right
     * layouts and from the right in right-to-left ones.
     */
    protected Visibility createSlideTransition() {
        Slide visibility = new Slide();
        visibility.setMode(Slide.MODE_IN);
        visibility.setSlideEdge(Gravity.START);
        return visibility;
    }

}
