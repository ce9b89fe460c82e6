/*
 * Base activity that runs its incoming context through AlipayInstallChecker.wrapContext before
 * attaching it, creates a JobScope in onCreate and cancels it in onDestroy. It also offers a
 * helper that hides the soft keyboard.
 */
package com.cytavel.allpay.base;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cytavel.allpay.utils.AlipayInstallChecker;
import com.cytavel.bundlelibrary.c.JobScope;

/**
 * 抽象的Activity
 */

public abstract class AllPayAbstractFragmentActivity extends AppCompatActivity {

    /**
     * Exists only between onCreate and onDestroy, and is null before onCreate runs; subclasses
     * share this one scope.
     */
    protected JobScope presenter;

    // 不保存状态，也不调用 super
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new JobScope();
    }

    /**
     * 关闭软键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, so the window token is read only when a
        // focused view exists.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by wrapContext, not the original, is what the framework attaches to
        // this activity.
        newBase = AlipayInstallChecker.wrapContext(newBase);
        super.attachBaseContext(newBase);
    }

}
