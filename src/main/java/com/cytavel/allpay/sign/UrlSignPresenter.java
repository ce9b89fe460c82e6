/*
 * The view passed in serves both as the base class's host and as the view field, so the same
 * object is driven and then finished here.
 */
package com.cytavel.allpay.sign;

import android.content.Context;

import com.cytavel.allpay.base.BasePresenter;

/**
 * Handles URL-based signing by opening Alipay and then finishing the view; data and string signing
 * do nothing.
 */
public class UrlSignPresenter extends BasePresenter implements SignView {

    protected SignViewCallback view;

    /**
     * The constructor is package-private, so only classes in this package can create the
     * presenter.
     */
    UrlSignPresenter(Context context, SignViewCallback view) {
        super(context, view);
        this.view = view;
    }


    @Override
    public void signWithUrl(String url) {

        // The view is finished right after the launch, so no result comes back to it.
        AlipayLauncher.openApp(context, url);
        view.finish();
    }

    @Override
    public void signWithData(String data) {

    }

    @Override
    public void signWithStr(String dataString) {

    }
}
