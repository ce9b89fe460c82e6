/*
 * Parameterless callback interface whose single method runs an action.
 */
package com.talrelia.ckshare.c;

public interface ActionCallback {
    void invoke();
}
