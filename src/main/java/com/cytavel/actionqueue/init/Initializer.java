/*
 * Callback contract for setup work that needs an Android Context.
 */
package com.cytavel.actionqueue.init;

import android.content.Context;

public interface Initializer {

    void initialize(Context context);
}
