/*
 * Callback that hands one boxed Boolean result back to its caller.
 */
package com.cytavel.mapbundle;

public interface BooleanCallback {
    public void onResult(Boolean result);
}
