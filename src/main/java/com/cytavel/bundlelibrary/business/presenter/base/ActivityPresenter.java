/*
 * onDestroy and onLowMemory default to doing nothing, so a presenter needs to implement only the
 * five core callbacks.
 */
package com.cytavel.bundlelibrary.business.presenter.base;

/**
 * The presenter of a screen: the hosting activity or fragment forwards its lifecycle to it.
 */
public interface ActivityPresenter {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    default void onDestroy() {
    }

    default void onLowMemory() {
    }
}
