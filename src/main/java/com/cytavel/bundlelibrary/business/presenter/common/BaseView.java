/*
 * setResult and finish have the same signatures as Activity's, so an activity satisfies them
 * without writing its own.
 */
package com.cytavel.bundlelibrary.business.presenter.common;

import android.content.Intent;

/**
 * A screen that shows progress and hands a result back to its caller when it finishes.
 */
public interface BaseView {

    void showProgress();

    void hideProgress();

    void setResult(int resultCode, Intent data);

    void finish();
}
