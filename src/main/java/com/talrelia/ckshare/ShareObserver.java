/*
 * Base Rx observer for share tasks that leaves onNext to subclasses and supplies error handling. A
 * given error handler receives every error. Without one, only ShareEntityPrepareFailed is shown as
 * a toast, and only when the context is an Activity; other errors are dropped.
 */
package com.talrelia.ckshare;

import android.app.Activity;
import android.content.Context;

import com.talrelia.ckshare.exception.ShareEntityPrepareFailed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 分享的自定义观察者。
 * 未设置错误处理时，分享内容准备失败会在Activity中弹出toast框。
 */
public abstract class ShareObserver<T> implements Observer<T> {
    private Context context;
    private Consumer<Throwable> errorHandler;

    public ShareObserver(Context context) {
        this.context = context;
    }

    public ShareObserver(Context context, Consumer<Throwable> errorHandler) {
        this.context = context;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onError(Throwable e) {
        if (errorHandler != null) {
            try {
                errorHandler.accept(e);
            } catch (Exception ee) {
                // Exceptions thrown by the handler are printed rather than passed on.
                ee.printStackTrace();
            }
        } else if (e instanceof ShareEntityPrepareFailed) {
            if (context instanceof Activity) {
                ShareUtils.showDebugToast(context, e.getMessage());
            }
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * The Disposable is not stored, so this observer cannot cancel its own subscription.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }
}
