/*
 * Wraps QrShareHelper. setShareData hands the link and background to it, and share only opens the
 * helper's poster. The save callback set in the constructor turns onSaved and onSaveFailed into a
 * result for type 6.
 */
package com.cytavel.bundlelibrary.share.shareView.channel;

import android.content.Context;

import com.cytavel.bundlelibrary.share.qr.QrShareHelper;
import com.cytavel.bundlelibrary.share.shareView.ShareChannel;

/**
 * The QR poster channel (6): shows the page's link as a QR code on its background image; saving the poster is
 * the share's result.
 */
public class QrCodeShareChannel extends ShareChannel {

    public static final int TYPE_QR_CODE = 6;
    private final QrShareHelper helper;

    public QrCodeShareChannel(Context context) {
        super(context);
        helper = new QrShareHelper(context);
        helper.setBuilder(new QrShareHelper.SaveCallback() {
            @Override
            public void onSaved() {
                notifyResult(TYPE_QR_CODE, true);
            }

            @Override
            public void onSaveFailed() {
                notifyResult(TYPE_QR_CODE, false);
            }
        });
    }

    public void setShareData(String shareUrl, String qrShareBg) {
        helper.setShareData(shareUrl, qrShareBg);
    }

    @Override
    public boolean canShare(int shareType) {
        return shareType == TYPE_QR_CODE;
    }

    @Override
    public void share(int shareType) {
        // The type is not checked here; through BaseShareView it is always 6, since canShare
        // accepts nothing else. Opening the poster reports nothing until the poster is saved or
        // saving fails.
        helper.showQrShare();
    }
}
