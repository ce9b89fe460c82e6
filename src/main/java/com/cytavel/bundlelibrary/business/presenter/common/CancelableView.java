/*
 * Only showLoading and dismissLoading need an implementation, because the default hideLoading
 * simply calls dismissLoading.
 */
package com.cytavel.bundlelibrary.business.presenter.common;

/**
 * A screen that shows a loading indicator while work runs; hideLoading takes it away.
 */
public interface CancelableView {
    void showLoading();

    void showLoading(String message);

    void dismissLoading();

    default void hideLoading() {
        dismissLoading();
    }
}
