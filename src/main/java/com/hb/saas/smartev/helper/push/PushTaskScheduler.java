/*
 * Sets up push once per scheduler: start registers the notification channel groups with
 * PushListenerRegistry and then initializes PushManager, guarded by the initialized flag.
 * Registration comes first so the groups exist when the push client starts. registerPush is a
 * separate step that uploads the client id and tags through PushManager. The scheduler is a lazily
 * created singleton.
 */
package com.hb.saas.smartev.helper.push;

import android.app.Application;

import com.cytavel.push.channel.ChannelConfig;
import com.cytavel.push.channel.ChannelGroup;
import com.cytavel.push.listeners.PushListenerRegistry;

import java.util.ArrayList;

/**
 * Do some initialize for push
 */

public class PushTaskScheduler {

    public static boolean debugEnabled = false;

    private boolean initialized;

    private PushTaskScheduler() {

    }

    /**
     * The holder class delays creating the scheduler until getInstance first reads it, and JVM
     * class initialization makes that creation happen once.
     */
    static class SingletonHolder {
        static PushTaskScheduler instance = new PushTaskScheduler();
    }

    public static PushTaskScheduler getInstance() {
        return SingletonHolder.instance;
    }

    public void start(Application application) {

        initOnce(application);
    }

    public void registerPush(Application application) {
        PushManager pushManager = PushManager.getInstance();
        pushManager.uploadClientId();
        pushManager.uploadTags(application);
    }

    private void initOnce(Application application) {
        if (!initialized) {
            long start = System.currentTimeMillis();
            // Channel groups are registered before PushManager.init so they exist when the push
            // client starts.
            registerChannels();
            PushManager.getInstance().init(application);
            // Set only after init returns, so if channel registration or init throws, a later
            // start repeats the whole setup.
            initialized = true;
        }
    }

    private void registerChannels() {
        //1.注册oppo渠道配置
        registerOppoChannels();
        //2.注册小米厂商
        registerXmChannel();
    }

    static final String TAG = "PushTask,";


    private void registerXmChannel() {
        ArrayList<ChannelConfig> configs = new ArrayList<>();
        // The XM group is registered with an empty channel list.
        PushListenerRegistry.getInstance().withListener(new ChannelGroup("XM", configs));
    }

    /**
     * Builds six OPPO channels, each using the same string as its id and its name.
     */
    private void registerOppoChannels() {
        ArrayList<ChannelConfig> configs = new ArrayList<>();
        configs.add(new ChannelConfig.ChannelConfigBuilder()
                .channelId("smartev_im_oppo")
                .channelName("smartev_im_oppo")
                .build());

        configs.add(new ChannelConfig.ChannelConfigBuilder()
                .channelId("smartev_account_dynamics_oppo")
                .channelName("smartev_account_dynamics_oppo")
                .build());

        configs.add(new ChannelConfig.ChannelConfigBuilder()
                .channelId("smartev_operate_activity_oppo")
                .channelName("smartev_operate_activity_oppo")
                .build());

        configs.add(new ChannelConfig.ChannelConfigBuilder()
                .channelId("smartev_content_recommend_oppo")
                .channelName("smartev_content_recommend_oppo")
                .build());

        configs.add(new ChannelConfig.ChannelConfigBuilder()
                .channelId("smartev_iot_device_state_oppo")
                .channelName("smartev_iot_device_state_oppo")
                .build());

        configs.add(new ChannelConfig.ChannelConfigBuilder()
                .channelId("smartev_subscription_oppo")
                .channelName("smartev_subscription_oppo")
                .build());

        // Handed to the registry before the XM group, following the order in registerChannels.
        PushListenerRegistry.getInstance().withListener(new ChannelGroup("OP", configs));
    }
}
