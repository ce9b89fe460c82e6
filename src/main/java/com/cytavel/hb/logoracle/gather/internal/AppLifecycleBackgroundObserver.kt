/*
 * Turns the shared foreground LiveData into a background flag for a single listener. setListener
 * may be called before or after registerObserver, because the listener field is read again on
 * every change.
 */
package com.cytavel.hb.logoracle.gather.internal

import android.os.Handler
import android.os.Looper
import com.cytavel.publicbundle.observer.session.AppForegroundState

/**
 * Tells the listener when the app goes to the background (true) or comes back (false), from AppForegroundState.
 */
internal class AppLifecycleBackgroundObserver {
    private var listener: ((Boolean) -> Unit)? = null

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun registerObserver() {
        // LiveData is observed on the main thread; gatherers start on the pipeline's worker.
        Handler(Looper.getMainLooper()).post {
            // observeForever is never undone in this class. A null value counts as background,
            // because only true means foreground.
            AppForegroundState.getInstance().foregroundLiveData.observeForever { foreground ->
                listener?.invoke(foreground != true)
            }
        }
    }
}
