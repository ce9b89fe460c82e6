/*
 * One method, so a lambda can serve as the callback.
 */
package com.cytavel.transactorlibrary.modulebridge.remote.callback;

import android.os.Bundle;

/**
 * Receives the answer of a remote call.
 */
public interface BundleCallback {

    void onResult(Bundle bundle);
}
