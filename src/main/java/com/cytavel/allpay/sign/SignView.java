/*
 * Contract between SignAndGrantActivity and its presenters. The activity calls at most one sign
 * method per launch, chosen by mode, and presenters reach back through SignViewCallback to finish
 * the host or fetch its stored SignCallback.
 */
package com.cytavel.allpay.sign;

import com.cytavel.allpay.base.activity.ActivityHost;
import com.cytavel.allpay.base.activity.MessageCallback;
import com.cytavel.allpay.base.lifecycle.LifecycleListener;

/**
 * @className: SignView
 */
public interface SignView extends LifecycleListener {

    interface SignViewCallback extends ActivityHost, MessageCallback {

        @Override
        void finish();

        /**
         * Returns the static callback that the last start method stored, which may be null.
         */
        SignAndGrantActivity.SignCallback getCallback();
    }

    void signWithData(String signData);

    void signWithUrl(String signData);

    void signWithStr(String signData);
}
