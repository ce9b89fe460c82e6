/*
 * Looks up a Fragment class for a bundle name through ModuleRouter and wraps it, refusing any
 * class that does not declare RemoteTransactor among its own interfaces. Instances come from the
 * static resolve method, and the looked-up class is read back through getFragmentClass.
 */
package com.cytavel.transactorlibrary.modulebridge.views;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cytavel.transactorlibrary.modulebridge.core.ModuleRouter;
import com.cytavel.transactorlibrary.modulebridge.callback.Callback;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteBridge;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteTransactor;
import com.cytavel.transactorlibrary.modulebridge.transactor.Transactor;

import java.lang.reflect.Field;

/**
 * 用于包装远端的Fragment的代理跳板
 */
public class RemoteFragment implements RemoteBridge, Transactor {

    private Activity activity;

    private Class<? extends Fragment> fragmentClass;

    private String targetBundle;

    private RemoteTransactor transactor;

    private Field field;


    /**
     * Builds the wrapper, asks ModuleRouter to resolve the bundle name, then checks the delivered
     * class; it throws RuntimeException when no class was delivered or the class fails the
     * interface check.
     */
    public static RemoteFragment resolve(Activity activity, String bundleName) {
        RemoteFragment remote = new RemoteFragment();
        ModuleRouter.resolve(activity, bundleName, new Callback<Class<? extends Fragment>>() {
            @Override
            public void onResult(Class<? extends Fragment> aClass, Bundle bundle) {
                // The callback writes straight into the wrapper, which is checked right after
                // ModuleRouter.resolve returns, so only a result delivered before that return
                // counts.
                remote.fragmentClass = aClass;
            }
        });
        boolean implementRemote = false;
        if (remote.fragmentClass != null) {
            // getInterfaces lists only the interfaces the class itself declares, so a Fragment
            // that gets RemoteTransactor from a superclass or through another interface does not
            // pass.
            Class[] interfaces = remote.fragmentClass.getInterfaces();
            if (interfaces != null && interfaces.length > 0) {
                for (Class anInterface : interfaces) {
                    if (anInterface != null && anInterface == RemoteTransactor.class) {
                        implementRemote = true;
                    }
                }
            }
        }
        if (!implementRemote) {
            throw new RuntimeException("Fragment for remote use must implements IRemote");
        }
        return remote;
    }


    @Override
    public RemoteTransactor getRemoteTarget() {
        return null;
    }

    @Override
    public String getTargetBundle() {
        return null;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    @Override
    public Bundle sendRequest(String module, Bundle bundle, Transactor.RequestCallback callback) {
        return null;
    }

    @Override
    public <T> T createProxy(Class<T> implementServiceClass, Bundle configure) {
        return null;
    }

    @Override
    public void setHostTransactor(RemoteTransactor transactor) {

    }

    @Override
    public RemoteTransactor getHostTransactor() {
        return null;
    }
}
