/*
 * Registers a RemoteTransactor in ModuleRouter under a bundle name. RemoteProxy.create then finds
 * it by that name for a host activity and forwards sendRequest to it unchanged. Registration must
 * come before create. A name with no registration yields a proxy whose remote target is null.
 */
package com.cytavel.transactorlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cytavel.transactorlibrary.modulebridge.core.ModuleRouter;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteTransactor;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteProxyTest {

    @Test
    public void requestReachesTheRegisteredModule() {
        // A user module registers its transactor under its bundle name.
        ModuleRouter.register("bundle.user", new RemoteTransactor() {
            @Override
            public Bundle sendRequest(String module, Bundle bundle, RequestCallback callback) {
                Bundle answer = new Bundle();
                // Joins the module argument and the name from the bundle, so "hello" and "ada"
                // give "hello:ada". That shows both reached the transactor.
                answer.putString("greeting", module + ":" + bundle.getString("name"));
                return answer;
            }

            @Override
            public <T> T createProxy(Class<T> implementServiceClass, Bundle configure) {
                return null;
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Bundle args = new Bundle();
        args.putString("name", "ada");
        // No callback is passed, and the answer Bundle comes back directly from the call.
        Bundle answer = RemoteProxy.create(host, "bundle.user").sendRequest("hello", args, null);

        assertEquals("hello:ada", answer.getString("greeting"));
        // Nothing is registered under this name, so the proxy has no target.
        assertNull(RemoteProxy.create(host, "bundle.none").getRemoteTarget());
    }
}
