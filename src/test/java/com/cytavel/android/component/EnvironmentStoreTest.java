/*
 * Checks that a server address changed at run time is written to storage and read back by a fresh
 * environment object, while values left unchanged fall back to the defaults. PayServer is an
 * AbstractEnvironment subclass that supplies default URLs and an Endpoint. EnvironmentManager.init
 * must run before any environment is built. tearDown shuts down DBFlow's FlowManager, so the next
 * test starts without this one's open database.
 */
package com.cytavel.android.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cytavel.android.component.environment2.AbstractEnvironment;
import com.cytavel.android.component.environment2.EnvironmentManager;
import com.cytavel.android.component.model.Endpoint;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvironmentStoreTest {

    /** A module's server environment, as the business servers declare theirs. */
    static class PayServer extends AbstractEnvironment {
        PayServer() {
            // The same module name and environment are given again to the Endpoint that
            // createConfig builds.
            super("com.cytavel.pay", "uat");
        }

        @Override protected String getDefaultPrimaryUrl() { return "https://uat-pay.example/api"; }
        @Override protected String getDefaultSecondaryUrl() { return "https://uat-pay.example/auth"; }
        @Override public String getAppId() { return "pay"; }
        @Override public String getAppSecret() { return ""; }
        @Override public String getChannel() { return "app"; }

        @Override
        protected Endpoint createConfig() {
            Endpoint endpoint = new Endpoint("com.cytavel.pay", "uat");
            endpoint.setHost("uat-pay.example");
            return endpoint;
        }
    }

    @After
    public void tearDown() {
        FlowManager.destroy();
    }

    @Test
    public void switchedServerAddressIsKeptInServerInfo() {
        // As SaaSEVApp.onCreate does.
        EnvironmentManager.init(RuntimeEnvironment.getApplication());

        PayServer server = new PayServer();
        assertEquals("https://uat-pay.example/api", server.getPrimaryUrl());
        // The setters chain, and persist writes the new values; without it the reloaded object
        // would report the default URL.
        server.setPrimaryUrl("https://debug-pay.example/api").setMode(9000).persist();

        // A new object with no changes of its own, so its values can only come from what persist
        // stored.
        PayServer reloaded = new PayServer();
        assertEquals("https://debug-pay.example/api", reloaded.getPrimaryUrl());
        assertEquals(9000, reloaded.getMode());
        // The secondary URL was never set, so it is still the default.
        assertEquals("https://uat-pay.example/auth", reloaded.getSecondaryUrl());
    }
}
