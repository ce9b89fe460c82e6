/*
 * Adds nothing to the ckshare share dialog; both constructors pass their arguments straight to it,
 * the second with a theme resource.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.content.Context;

/**
 * The library's name for ckshare's bottom share panel (com.talrelia.ckshare.dialog.ShareDialog).
 */
public class ShareDialog extends com.talrelia.ckshare.dialog.ShareDialog {

    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
