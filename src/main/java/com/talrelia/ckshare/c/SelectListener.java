/*
 * Callback notified with the int position of a selected item.
 */
package com.talrelia.ckshare.c;

public interface SelectListener {
    void onSelected(int position);
}
