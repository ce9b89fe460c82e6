/*
 * Adapts a presenter to ApiCallback: only the decoded result goes to the subclass's onSuccess,
 * while onError, complete, isReady and execute are forwarded one-to-one to the
 * LoginRedirectPresenter given, which must not be null because none of them check it.
 */
package com.cytavel.bundlelibrary.business.command;

import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter;

/**
 * An ApiCallback that hands the result to onSuccess and everything else (errors, completion,
 * readiness, not logged in) to its presenter.
 */
public abstract class RequestCallback<T> implements ApiCallback<T> {

    private final LoginRedirectPresenter presenter;

    public RequestCallback(LoginRedirectPresenter presenter) {
        this.presenter = presenter;
    }

    public abstract void onSuccess(T data);

    @Override
    public void onResult(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(int code, String msg) {
        presenter.onError(code, msg);
    }

    @Override
    public void complete() {
        presenter.complete();
    }

    @Override
    public boolean isReady() {
        return presenter.isReady();
    }

    @Override
    public void execute() {
        presenter.execute();
    }
}
