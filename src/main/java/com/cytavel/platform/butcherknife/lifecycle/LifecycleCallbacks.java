/*
 * Lifecycle hooks from create to stop, plus a state-restore step; it has no destroy callback.
 */
package com.cytavel.platform.butcherknife.lifecycle;

import android.os.Bundle;

public interface LifecycleCallbacks {

    void onCreate();

    void onRestoreState(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
