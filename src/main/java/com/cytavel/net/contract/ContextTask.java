/*
 * Extends Task with a nested callback that receives an Android Context through attach.
 */
package com.cytavel.net.contract;

import android.content.Context;

public interface ContextTask extends Task {

    public interface ContextCallback {
        void attach(Context context);
    }

}
