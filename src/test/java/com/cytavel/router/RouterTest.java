package com.cytavel.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cytavel.router.config.RouterConfig;
import com.cytavel.router.config.RouterInitializer;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouterTest {

    public interface Greeter {
        String greet();
    }

    public static class HelloGreeter implements Greeter {
        @Override
        public String greet() {
            return "hello";
        }
    }

    private final List<String> events = new ArrayList<>();

    private final com.cytavel.router.callback.RouteCallback callback = new com.cytavel.router.callback.RouteCallback() {
        @Override
        public void onSuccess(RouteRequest request) {
            events.add("success " + request.getUri().getPath());
        }

        @Override
        public void onFailure(RouteRequest request, int errCode) {
            events.add("failure " + errCode);
        }
    };

    private DefaultRootUriHandler init(Context context) {
        DefaultRootUriHandler root = new DefaultRootUriHandler(context, "", "");
        RouterConfig config = new RouterConfig();
        config.setRouter(callback);
        RouterInitializer.INSTANCE.initWithDefaultHandler(config, root);
        return root;
    }

    @Test
    public void routesPathToItsHandlerThroughInterceptorsAndReportsResults() {
        Context context = RuntimeEnvironment.getApplication();
        DefaultRootUriHandler root = init(context);
        root.register("/saas/smartev/realm", new RouteHandler() {
            @Override
            protected boolean matches(RouteRequest request) {
                return true;
            }

            @Override
            protected void handle(RouteRequest request, RouteCallback cb) {
                events.add("handled url=" + request.getField(android.os.Bundle.class,
                        "com.sankuai.waimai.router.activity.intent_extra").getString("url"));
                cb.onError(200);
            }
        });
        root.addInterceptor(new RouteListener() {
            @Override
            protected void handle(RouteRequest request, RouteCallback cb) {
                if (request.getUri().getPath().startsWith("/blocked")) {
                    cb.onError(403);
                } else {
                    cb.onComplete();
                }
            }
        });

        Router.uriRequest(context, ":///saas/smartev/realm").putExtra("url", "https://x.test/a").start();
        Router.uriRequest(context, "/nowhere").start();
        Router.uriRequest(context, "/blocked/saas").start();

        assertEquals(java.util.Arrays.asList("handled url=https://x.test/a", "success /saas/smartev/realm",
                "failure 404", "failure 403"), events);
    }

    @Test
    public void openAndWaitRoutesAFullUriToItsHandler() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        DefaultRootUriHandler root = new DefaultRootUriHandler(context, "demo", "shop");
        RouterInitializer.INSTANCE.initWithDefaultHandler(new RouterConfig(), root);
        root.register("/pay", new RouteHandler() {
            @Override
            protected boolean matches(RouteRequest request) {
                return true;
            }

            @Override
            protected void handle(RouteRequest request, RouteCallback cb) {
                cb.onError(200);
            }
        });

        assertTrue(Router.openAndWait(context, "demo://shop/pay"));
    }

    @Test
    public void servicesAreLookedUpByInterfaceAndKey() {
        Router.registerService(Greeter.class, "hello", HelloGreeter.class, true);

        Greeter greeter = Router.getServiceByKey(Greeter.class, "hello");
        assertEquals("hello", greeter.greet());
        assertSame(greeter, com.sankuai.waimai.router.Router.getService(Greeter.class, "hello"));
        assertEquals(1, Router.getServices(Greeter.class).size());
        assertNull(Router.getServiceByKey(Greeter.class, "missing"));
    }
}
