/*
 * Callback that receives the clicked share button view and its 1-based number.
 */
package com.talrelia.ckshare.view;

import android.view.View;

/**
 * 按钮点击回调
 */

public interface ShareChangeListener {

    void onShareClick(View view, int button);

}
