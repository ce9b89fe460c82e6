/*
 * Activity methods for finishing and setting results, which AllPayBaseActivity satisfies through
 * its Activity superclass.
 */
package com.cytavel.allpay.base.activity;

import android.content.Intent;

/**
 * Activity
 */
public interface ActivityHost {
    boolean isFinishing();

    void finish();

    void setResult(int resultCode);

    void setResult(int resultCode, Intent data);
}
