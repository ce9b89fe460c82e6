/*
 * Tracks whether any of the app's activities is visible by counting onActivityStarted against
 * onActivityStopped, once init has registered the single instance with the Application. Until init
 * runs, the state stays at its initial background value. The flag changes only when the count
 * crosses between zero and non-zero. Each real change is posted to foregroundLiveData, so
 * observers get it on the main thread, and quick changes can merge into the latest value. The
 * simple name of the last resumed activity is kept alongside.
 */
package com.cytavel.publicbundle.observer.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the app is in the background, from the count of started activities; foregroundLiveData
 * carries the background flag (true = background) on each change.
 */
public final class AppForegroundState implements Application.ActivityLifecycleCallbacks {
    private static final AppForegroundState INSTANCE = new AppForegroundState();

    public final MutableLiveData<Boolean> foregroundLiveData = new MutableLiveData<>();
    private int startedCount = 0;
    /**
     * Starts as true, so the first started activity counts as a change and posts false.
     */
    private boolean background = true;
    private String name = "";

    private boolean registered;

    public static AppForegroundState getInstance() {
        return INSTANCE;
    }

    /** Starts counting the application's activities; the app's start calls it once. */
    public synchronized void init(Application application) {
        // The flag and synchronized together make repeated init calls register only once; a second
        // registration would count every start and stop twice.
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isBackground() {
        return background;
    }

    /** The simple name of the activity that last came to the front. */
    public String getName() {
        return name;
    }

    private void setBackground(boolean isBackground) {
        // Skips unchanged values, so observers see only transitions.
        if (background == isBackground) return;
        background = isBackground;
        foregroundLiveData.postValue(isBackground);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every start sets foreground, including the second of two visible activities;
        // setBackground drops the repeat.
        startedCount++;
        setBackground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        name = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so a stop without a matching start cannot make the count negative. For
        // example, with 1 started and two stops the count goes 1, 0, 0, and background is set only
        // on the first.
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) setBackground(true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
