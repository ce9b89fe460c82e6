/*
 * Checks that PushClient.init creates the notification channels registered with
 * PushListenerRegistry beforehand, plus a channel of its own, and initialises JPush. It then
 * checks that PushReporter passes the client id as the alias and the tags to both JPush and Getui.
 * The channel group has to be registered before init for its channels to exist. The tag assertions
 * show that JPush receives a filtered set while Getui receives every tag in order.
 */
package com.cytavel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cytavel.push.channel.ChannelConfig;
import com.cytavel.push.channel.ChannelGroup;
import com.cytavel.push.listeners.PushListenerRegistry;
import com.cytavel.push.report.PushReporter;
import com.igexin.sdk.PushManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {

    @Test
    public void initCreatesRegisteredChannelsThenAliasAndTagsReachBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<ChannelConfig> configs = new ArrayList<>();
        configs.add(new ChannelConfig.ChannelConfigBuilder().channelId("smartev_im_oppo").channelName("smartev_im_oppo").build());
        // Registered before init, because init is what creates the channels.
        PushListenerRegistry.getInstance().withListener(new ChannelGroup("OP", configs));

        PushClient.init(app);
        // Disabling after init removes neither the channels nor the JPush initialisation, as the
        // next assertions show.
        PushClient.setEnabled(false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("smartev_im_oppo"));
        // The test never registers this channel, so it comes from init itself.
        assertNotNull(manager.getNotificationChannel("hello_push_notify_1"));
        assertTrue(JPushInterface.isInitialized());

        PushReporter.uploadClientId("client-42");
        assertEquals("client-42", JPushInterface.getAlias());
        assertEquals("client-42", PushManager.getInstance().getAlias());

        // LinkedHashSet keeps insertion order, and the Getui list assertion depends on that order.
        Set<String> tags = new LinkedHashSet<>(Arrays.asList("sazk0002", "120", "bad tag"));
        PushReporter.uploadTags(tags);
        // JPush gets only the tags it accepts; Getui gets every tag.
        assertEquals(new LinkedHashSet<>(Arrays.asList("sazk0002", "120")), JPushInterface.getTags());
        // Getui gets a list in the set's order, with the tag containing a space kept.
        assertEquals(Arrays.asList("sazk0002", "120", "bad tag"), PushManager.getInstance().getTags());
    }
}
