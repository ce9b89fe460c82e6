/*
 * Same shape as RemoteEntity.call without the callback: a Context and an argument Bundle.
 */
package com.cytavel.transactorlibrary;

import android.content.Context;
import android.os.Bundle;

/**
 * A service of another module that is called without an answer.
 */
public interface RemoteObject {

    void call(Context context, Bundle extra);
}
