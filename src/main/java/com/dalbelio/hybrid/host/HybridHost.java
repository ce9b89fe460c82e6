/*
 * The host abstraction the services use to get a context, launch activities and reach the
 * underlying host object; HybridDefaultHost implements it for plain objects.
 */
package com.dalbelio.hybrid.host;

import android.content.Context;
import android.content.Intent;

/**
 * The page's host (Activity, Fragment or another object) as the hybrid services see it.
 */
public interface HybridHost {
    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);

    void startActivity(Intent intent);

    Object getHostObject();
}
