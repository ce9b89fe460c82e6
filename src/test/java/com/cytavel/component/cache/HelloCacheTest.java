/*
 * Drives HelloCache through the Flutter method-channel gateway, as a Flutter page would. Each call
 * builds an action path from the cache method name and passes the item map as params.
 * performAction answers through a callback that queues the result. The test sets up metrics and
 * the cache, then stores a value, reads it back, removes it and reads again.
 */
package com.cytavel.component.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cytavel.hiubt.UbtTestSetup;
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback;
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelloCacheTest {

    /**
     * A LinkedBlockingQueue rejects null elements. So a null answer, and the empty and
     * not-implemented cases, are queued as marker strings.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private final SparrowMethodCallback callback = new SparrowMethodCallback() {
        @Override public void onCallback(Object object) { answers.add(object == null ? "null" : object); }
        @Override public void onEmptyCallback() { answers.add("empty"); }
        @Override public void notImplemented() { answers.add("notImplemented"); }
    };

    private Object call(String method, Map<String, Object> item) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // For example, setString gives the path action:/cache/setString.
        params.put("path", "action:/cache/" + method);
        params.put("params", item);
        FlutterMethodChannelHandler.performAction(RuntimeEnvironment.getApplication(), null, "nativeServiceAction", params, callback);
        // poll returns null if no answer arrives within five seconds, so a silent call fails the
        // assertion instead of hanging the test.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void flutterSetStringIsKeptInMemoryAndDatabase() throws Exception {
        // As SaaSEVApp.onCreate does, after the metrics set-up the cache reports to.
        UbtTestSetup.INSTANCE.ensureInit(RuntimeEnvironment.getApplication());
        HelloCache.INSTANCE.init(RuntimeEnvironment.getApplication(), new HelloCacheConfig.Builder().build());

        Map<String, Object> item = new HashMap<>();
        item.put("key", "city");
        item.put("value", "Berlin");
        item.put("cacheOptions", 2);
        // The setString answer is a map, and its data entry must be true.
        assertEquals(true, ((Map<?, ?>) call("setString", item)).get("data"));

        // The same map is reused, so the read and remove calls send only key and cacheOptions.
        item.remove("value");
        item.put("cacheOptions", 1);
        assertEquals("Berlin", call("getString", item));

        call("removeValue", item);
        // After removal the callback receives null, which the queue holds as the string "null".
        assertEquals("null", call("getString", item));
    }
}
