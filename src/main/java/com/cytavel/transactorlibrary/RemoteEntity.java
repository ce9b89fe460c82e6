/*
 * Implementations receive the caller's Context and argument Bundle, and answer by calling the
 * BundleCallback's onResult.
 */
package com.cytavel.transactorlibrary;

import android.content.Context;
import android.os.Bundle;

import com.cytavel.transactorlibrary.modulebridge.remote.callback.BundleCallback;

/**
 * A service of another module, called with its arguments in a Bundle; the answer comes back as a
 * Bundle.
 */
public interface RemoteEntity {

    void call(Context context, Bundle extra, BundleCallback callback);
}
