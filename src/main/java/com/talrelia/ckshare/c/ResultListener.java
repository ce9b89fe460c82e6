/*
 * Callback that receives a share type and a result code, and holds three type constants.
 */
package com.talrelia.ckshare.c;

public interface ResultListener {
    void onResult(int shareType, int shareResult);

    int TYPE_ONE = 1;

    int TYPE_TWO = 2;
    int TYPE_THREE = 3;
}
