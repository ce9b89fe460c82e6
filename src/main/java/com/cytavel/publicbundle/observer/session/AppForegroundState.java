package com.cytavel.publicbundle.observer.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the app is in the foreground: counts the started activities once init(Application) has
 * registered it, and posts each change to foregroundLiveData; also holds the name of the current
 * session's user.
 */
public final class AppForegroundState implements Application.ActivityLifecycleCallbacks {
    private static final AppForegroundState INSTANCE = new AppForegroundState();

    public final MutableLiveData<Boolean> foregroundLiveData = new MutableLiveData<>();
    private int startedActivities;
    private boolean registered;
    private volatile String name;

    private AppForegroundState() {
    }

    public static AppForegroundState getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The name of the current session's user, null when none was set. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public synchronized boolean isBackground() {
        return startedActivities <= 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            foregroundLiveData.postValue(true);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            foregroundLiveData.postValue(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
