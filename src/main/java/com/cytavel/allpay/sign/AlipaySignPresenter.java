/*
 * Presenter for the data mode: it hands the sign data to AlipayLauncher.openUrl and then finishes
 * the host activity at once, leaving any result to arrive later as a new launch.
 */
package com.cytavel.allpay.sign;

import android.content.Context;

import com.cytavel.allpay.base.BasePresenter;

public class AlipaySignPresenter extends BasePresenter implements SignView {

    protected SignViewCallback view;

    public AlipaySignPresenter(Context context, SignViewCallback view) {
        super(context, view);
        this.view = view;
    }

    @Override
    public void signWithData(String signData) {
        AlipayLauncher.openUrl(context, signData);
        // Finishing straight after the launch keeps no empty screen of this flow behind Alipay.
        view.finish();
    }

    @Override
    public void signWithUrl(String signData) {
    }

    @Override
    public void signWithStr(String signData) {
    }

}
