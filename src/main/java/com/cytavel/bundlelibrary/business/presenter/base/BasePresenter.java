/*
 * Gives screen presenters a shared base. Network completion and failure callbacks are routed to
 * overridable complete and onError methods, which hide loading and show messages. A Job passed at
 * construction is held in jobHolder and cancelled by destroy, which onDestroy calls. Rx streams
 * are bound through AutoDispose to lifecycleOwner, which is taken from the view or the context or
 * set by hand. Deprecated helpers connect through ModuleBridge to a RemoteProxy and return a proxy
 * for a named target.
 */
package com.cytavel.bundlelibrary.business.presenter.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.common.IntentView;
import com.cytavel.bundlelibrary.c.JobScope;
import com.cytavel.net.contract.Completable;
import com.cytavel.net.contract.ErrorListener;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.networking.http.core.callback.ApiFailedCallback;
import com.cytavel.networking.http.core.callback.CompleteCallback;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.transactorlibrary.RemoteEntity;
import com.cytavel.transactorlibrary.RemoteObject;
import com.cytavel.transactorlibrary.modulebridge.ModuleBridge;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteProxy;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.rxlifecycle.RxLifecycleInterop;

import kotlinx.coroutines.Job;

public abstract class BasePresenter implements Completable, ErrorListener, ActivityPresenter, CompleteCallback, ApiFailedCallback {

    protected Context context;
    protected ErrorView view;
    protected JobScope jobHolder;

    /**
     * The source of lifecycle events for bindLifecycle; it stays null unless the view or context
     * is a LifecycleOwner or setLifecycleOwner is called.
     */
    public LifecycleOwner lifecycleOwner;


    /**
     * Only destroy sets this, and nothing clears it, so it stays true after onDestroy.
     */
    private boolean destroyed;

    public BasePresenter(Context context, ErrorView view) {
        this(context, view, null);
    }

    public BasePresenter(Context context, ErrorView view, Job background) {
        this.context = context;
        this.view = view;
        this.jobHolder = new JobScope(background);

        // The view is checked first, so a view that is a LifecycleOwner wins over its context;
        // when neither qualifies, the bind methods throw until setLifecycleOwner is called.
        if(view instanceof LifecycleOwner){
            setLifecycleOwner((LifecycleOwner) view);
        }else if(context instanceof LifecycleOwner){
            setLifecycleOwner((LifecycleOwner) context);
        }
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    protected String getString(int stringResId) {
        return context.getString(stringResId);
    }

    protected String getString(int stringResId, Object... formatArgs) {
        return context.getString(stringResId, formatArgs);
    }

    public Context getContext(){
        return context;
    }

    /**
     * A null view fails both checks and is skipped; a view that implements both CancelableView and
     * IntentView gets hideLoading twice.
     */
    protected void hideLoading() {
        if (view instanceof CancelableView) {
            ((CancelableView) view).hideLoading();
        }
        if (view instanceof IntentView) {
            ((IntentView) view).hideLoading();
        }
    }

    /**
     * Final: network completion always goes through complete, so subclasses override complete
     * rather than this entry point.
     */
    @Override
    public final void onComplete() {
        complete();
    }

    /**
     * Final: API failures always reach onError with the same code and message, so a single
     * override handles both paths.
     */
    @Override
    public final void onApiFailed(int code, String error) {
        onError(code, error);
    }

    /**
     * Loading is hidden before the text is shown; the code is not used here, and a null view gets
     * no message.
     */
    @Override
    public void onError(int code, String error) {
        hideLoading();
        if (view != null) {
            view.showMessage(error);
        }
    }

    @Override
    public void complete() {
        hideLoading();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    /**
     * The flag is set before the job scope is cancelled, so isDestroyed already returns true while
     * cancellation runs.
     */
    public void destroy() {
        destroyed = true;
        jobHolder.cancel();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * A destroyed presenter is ready: answers that arrive later are dropped.
     */
    public boolean isReady() {
        return destroyed;
    }

    @Deprecated
    public interface RemoteEntityCallback {
        public void onResult(RemoteEntity entity);
    }

    @Deprecated
    public interface RemoteObjectCallback {
        public void onResult(RemoteObject entity);
    }

    @Deprecated
    protected interface RemoteStringCallback extends RemoteObjectCallback {
        public void onError(final String error);
    }

    @Deprecated
    protected <T extends RemoteObjectCallback> void requestRemote(final String action, final String target, final T callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        ModuleBridge.connect(RemoteProxy.class, (Activity) context, new Intent(action), new ModuleBridge.BridgeCallback<RemoteProxy>() {
            @Override
            public void onSuccess(RemoteProxy remoteProxy) {
                // The target reaches createProxy in a Bundle under the key "target"; with a null
                // callback the created proxy is dropped.
                Bundle extra = new Bundle();
                extra.putString("target", target);
                RemoteObject remoteObject = remoteProxy.createProxy(RemoteObject.class, extra);
                if (callback != null) {
                    callback.onResult(remoteObject);
                }
            }

            @Override
            public void onFailed(String error) {
                // Only a RemoteStringCallback hears about the failure, but every failure is logged
                // with its action and target.
                if (callback instanceof RemoteStringCallback) {
                    ((RemoteStringCallback) callback).onError(error);
                }
                AppLogger.error("abstract presenter remote request action:" + action + "  target:" + target + "  error ==>" + error);
            }
        });
    }

    @Deprecated
    protected <T extends RemoteEntityCallback> void requestRemote(final String action, final String target, final T callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        ModuleBridge.connect(RemoteProxy.class, (Activity) context, new Intent(action), new ModuleBridge.BridgeCallback<RemoteProxy>() {
            @Override
            public void onSuccess(RemoteProxy remoteProxy) {
                Bundle extra = new Bundle();
                extra.putString("target", target);
                RemoteEntity remoteEntity = remoteProxy.createProxy(RemoteEntity.class, extra);
                if (callback != null) {
                    callback.onResult(remoteEntity);
                }
            }

            @Override
            public void onFailed(String error) {
                // Here the error reaches the callback only if it implements RemoteStringCallback
                // as well as RemoteEntityCallback.
                if (callback instanceof RemoteStringCallback) {
                    ((RemoteStringCallback) callback).onError(error);
                }
                AppLogger.error("abstract presenter async remote request action:" + action + "  target:" + target + "  error ==>" + error);
            }
        });
    }

    // A user is treated as logged in when a non-empty token is stored
    protected boolean isLoggedIn() {
        return !TextUtils.isEmpty(RepositoryHolder.getInstance().getUserRepository().getToken());
    }

    /**
     * Throws IllegalStateException when no lifecycle owner is set; otherwise the converter
     * disposes the stream at the lifecycle event that ends the state it was subscribed in.
     */
    protected <T> AutoDisposeConverter<T> bindLifecycle() {
        checkLifecycleOwner();
        return AutoDispose.autoDisposable(RxLifecycleInterop.from(
                AndroidLifecycle.createLifecycleProvider(lifecycleOwner)));
    }

    /**
     * Like bindLifecycle, but disposal happens at the given event, for example ON_PAUSE, whatever
     * state the subscription began in.
     */
    protected <T> AutoDisposeConverter<T> bindLifecycleUntil(Lifecycle.Event event) {
        checkLifecycleOwner();
        return AutoDispose.autoDisposable(RxLifecycleInterop.from(
                AndroidLifecycle.createLifecycleProvider(lifecycleOwner), event));
    }

    private void checkLifecycleOwner(){
        // The message says the view is not a LifecycleOwner, and that a view which is not an
        // activity or fragment must supply one through setLifecycleOwner.
        if(lifecycleOwner == null){
            throw new IllegalStateException("lifecycleOwner为空, 请检查view是否为LifecycleOwner的实例\n 如果view 不是一个activity 或者 fragment的实例，需要手动通过setLifecycleOwner 传入");
        }
    }
}
