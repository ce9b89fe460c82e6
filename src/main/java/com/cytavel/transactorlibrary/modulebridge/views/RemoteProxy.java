/*
 * Resolves the RemoteTransactor registered for a bundle name through ModuleRouter and forwards
 * sendRequest and createProxy to it, while also holding a host transactor that callers set
 * separately. Instances come from create, which fixes the target bundle and the remote target
 * once.
 */
package com.cytavel.transactorlibrary.modulebridge.views;

import android.app.Activity;
import android.os.Bundle;

import com.cytavel.transactorlibrary.modulebridge.core.ModuleRouter;
import com.cytavel.transactorlibrary.modulebridge.callback.Callback;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteBridge;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteTransactor;
import com.cytavel.transactorlibrary.modulebridge.transactor.Transactor;

/**
 * RemoteBridge 实现类，用于进行跨Bundle调用
 */
public class RemoteProxy implements RemoteBridge, Transactor {
    private Activity activity;

    private String targetBundle;

    private RemoteTransactor remoteTarget;

    private RemoteTransactor hostTransactor;

    public static RemoteProxy create(Activity activity, String targetBundle) {
        RemoteProxy remote = new RemoteProxy();
        remote.targetBundle = targetBundle;
        // A one-element array lets the anonymous callback hand back its result, since a captured
        // local must be effectively final.
        RemoteTransactor[] remoteTarget = new RemoteTransactor[1];
        ModuleRouter.resolve(activity, targetBundle, new Callback<RemoteTransactor>() {
            @Override
            public void onResult(RemoteTransactor remoteTransactor, Bundle bundle) {
                remoteTarget[0] = remoteTransactor;
            }
        });
        // Read as soon as resolve returns; if the callback has not run by then, remoteTarget stays
        // null and the forwarding calls below throw NullPointerException.
        remote.remoteTarget = remoteTarget[0];
        return remote;
    }


    @Override
    public void setHostTransactor(RemoteTransactor transactor) {
        // Kept only for callers to read back through getHostTransactor; the forwarding methods do
        // not use it.
        this.hostTransactor = transactor;
    }

    @Override
    public String getTargetBundle() {
        return targetBundle;
    }

    @Override
    public RemoteTransactor getRemoteTarget() {
        return remoteTarget;
    }

    @Override
    public RemoteTransactor getHostTransactor() {
        return hostTransactor;
    }

    @Override
    public Bundle sendRequest(String module, Bundle bundle, Transactor.RequestCallback callback) {
        return remoteTarget.sendRequest(module, bundle, callback);
    }

    @Override
    public <T> T createProxy(Class<T> implementServiceClass, Bundle configure) {
        return remoteTarget.createProxy(implementServiceClass, configure);
    }
}
