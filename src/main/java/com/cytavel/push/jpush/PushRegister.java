/*
 * Registers the device with JPush and the igexin push SDK, and keeps device tags and alias in sync
 * on both. A lazily created singleton; init() must run before setTags or setAlias because it
 * resets the sequence counter and creates the pending-request map that dispatch and every result
 * handler use. Each request gets a new sequence number and is stored under it, then sent to both
 * SDKs with that number. Result callbacks from either SDK look the request up by sequence, drop it
 * on success, or pass it to scheduleRetry, which reposts it on the main-thread handler. init()
 * also creates notification channels and reports timings.
 */
package com.cytavel.push.jpush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.cytavel.bundlelibrary.util.ClientIdStore;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.hiubt.event.UbtEvent;
import com.cytavel.push.PushClient;
import com.cytavel.push.channel.ChannelConfig;
import com.cytavel.push.channel.ChannelGroup;
import com.cytavel.push.listeners.PushListenerRegistry;
import com.cytavel.push.notification.PushNotificationConfigurator;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PushRegister {

  private static final String JPUSH_TAG = "JPushRegister";
  private static final String GPUSH_TAG = "GPushRegister";
  /**
   * Message code the handler checks to recognise a delayed retry of a stored TagAliasBean.
   */
  private static final int MSG_RETRY = 1;
  private static final int MAX_RETRY_COUNT = 10;
  /**
   * Base delay, multiplied by the current retryCount, so each later retry waits longer.
   */
  private static final int RETRY_DELAY_MS = 1000 * 5;

  private Application context;
  private static PushRegister instance;
  /**
   * Requests waiting for a result, keyed by sequence number; the values are TagAliasBean
   * instances.
   */
  private SparseArray<Object> pendingRequests;
  /**
   * Bound to the main looper, so delayed retries always run on the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_RETRY:
          if (msg.obj instanceof TagAliasBean) {
            logInfo(JPUSH_TAG, "on delay time");
            // A retry goes out under a fresh sequence number and is stored under it, so the next
            // result callback finds it by the new number.
            sequence++;
            TagAliasBean aliasBean = (TagAliasBean) msg.obj;
            pendingRequests.put(sequence, aliasBean);
            if (context != null) {
              PushRegister.this.dispatchAction(context, sequence, aliasBean);
            } else {
              Log.e(JPUSH_TAG, "#unexcepted - context was null");
            }
          } else {
            Log.e(JPUSH_TAG, "#unexcepted - msg obj was incorrect");
          }
          break;

        default:
          break;
      }
    }
  };


  /**
   * Takes the application from PushClient; it may be null, which init() and dispatchAction() check
   * before using it.
   */
  private PushRegister() {
    context = PushClient.getApplication();
  }


  /**
   * Synchronized, so two threads that both pass the unsynchronized null check in getInstance()
   * still create only one instance.
   */
  private static synchronized void createInstance() {
    if (null == instance) {
      instance = new PushRegister();
    }
  }


  public static PushRegister getInstance() {
    if (null == instance) {
      createInstance();
    }
    return instance;
  }

  public void init() {
    // After init() the counter is 1, so the first setTags or setAlias call uses sequence 2.
    this.sequence = 1;
    pendingRequests = new SparseArray<>();
    // On this early return pendingRequests exists but neither SDK is initialised.
    if (null == context) {
      HiUbtManager.getInstance().trackEvent(
        new CustomUbtEvent("context == null", "push_exception"));
      return;
    }

    // 初始化极光推送
    {
      // The measured time covers location and wake disabling, channel creation, JPush init and the
      // notification builder setup.
      long start = System.currentTimeMillis();
      JPushInterface.setLbsEnable(context, false);
      JCoreInterface.setWakeEnable(context, false);
      JPushInterface.setDebugMode(false);
      createNotificationChannels();
      JPushInterface.init(context);
      // The vendor-specific notification styles (custom builders by id).
      PushNotificationConfigurator.INSTANCE.applyNotificationBuilder(context);
      long end = System.currentTimeMillis();
      reportDuration("user_push_init_jg_duration", end - start);
    }

    // 初始化个推
    {
      long start = System.currentTimeMillis();
      // onGetuiInit() is empty, so this timing covers only initialize().
      PushManager.getInstance().initialize(context);
      onGetuiInit();
      long end = System.currentTimeMillis();
      reportDuration("user_push_init_gt_duration", end - start);
    }
  }

  /**
   * Sends the same client_id and duration map to Umeng and to HiUbt; any exception is caught so a
   * reporting failure cannot break init().
   */
  private void reportDuration(String key, long duration) {
    try {
      if(context == null){
        return;
      }
      Map<String, String> map = new HashMap<>();
      String clientId = ClientIdStore.getClientId(context);
      map.put("client_id", clientId);
      map.put("duration", String.valueOf(duration));
      MobclickAgent.onEvent(context, key, map);
      UbtEvent event = new UbtEvent(key, "platform");
      event.putAllBusinessInfo(map);
      HiUbtManager.getInstance().trackEvent(event);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Holds one request: alias is used when isAliasAction is true, otherwise tags.
   */
  private static class TagAliasBean {
    Set<String> tags;
    String alias;
    boolean isAliasAction;

    @Override
    public String toString() {
      return "TagAliasBean{" +
        ", tags=" + tags +
        ", alias='" + alias + '\'' +
        ", isAliasAction=" + isAliasAction +
        '}';
    }
  }

  /**
   * Shared by setTags, setAlias and handler retries; for example setTags then setAlias after
   * init() use 2 and 3.
   */
  private int sequence;
  /**
   * Counts retries across all requests; nothing shown resets it, so once it reaches
   * MAX_RETRY_COUNT no request is retried again.
   */
  private int retryCount;

  public void setTags(Set<String> tags) {
    TagAliasBean tagAliasBean = new TagAliasBean();
    sequence++;
    tagAliasBean.tags = tags;
    tagAliasBean.isAliasAction = false;
    dispatchAction(context, sequence, tagAliasBean);
  }

  public void setAlias(String alias) {
    TagAliasBean aliasBean = new TagAliasBean();
    sequence++;
    aliasBean.alias = alias;
    aliasBean.isAliasAction = true;
    dispatchAction(context, sequence, aliasBean);
  }

  /**
   * Called with JPush tag results; a null message is ignored.
   */
  void onJPushTagResult(JPushMessage jPushMessage) {
    if (null != jPushMessage) {
      int errorCode = jPushMessage.getErrorCode();
      int sequence = jPushMessage.getSequence();
      Set<String> tags = jPushMessage.getTags();
      handleTagResult(errorCode, sequence, tags);
    }
  }

  /**
   * tags is null when the result comes from the igexin path, so the log line is skipped then.
   */
  private void handleTagResult(int errorCode, int sequence, Set<String> tags) {
    if (null != tags) {
      logInfo(JPUSH_TAG, "action - onTagOperatorResult, sequence:" + sequence + ",tags:" + tags);
    }
    if (errorCode == 0) {
      pendingRequests.remove(sequence);
      // Sent on every successful tag result, from either SDK, so one request can trigger this
      // broadcast twice.
      Intent intent = new Intent("cytavel.message.livenotification.init");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      logInfo(JPUSH_TAG, "action - modify tag Success,sequence:" + sequence);
    } else {
      String logs = "Failed to set tags";
      // These two codes only extend the log text; they are not retried unless scheduleRetry
      // accepts them.
      if (errorCode == 6018 || errorCode == 20010) {
        logs += ", tags is exceed limit need to clean";
      }
      logs += ", errorCode:" + errorCode;
      TagAliasBean tagAliasBean = (TagAliasBean) pendingRequests.get(sequence);
      if (null != tagAliasBean) {
        // scheduleRetry returns true when it did not schedule a retry, so the error is logged only
        // in that case.
        if (scheduleRetry(errorCode, tagAliasBean)) {
          Log.e(JPUSH_TAG, logs);
        }
      } else {
        // Logs that no cached record was found for this sequence.
        logInfo(JPUSH_TAG, "获取缓存记录失败");
      }
    }
  }

  void onJPushAliasResult(JPushMessage jPushMessage) {
    if (null != jPushMessage) {
      int errorCode = jPushMessage.getErrorCode();
      int sequence = jPushMessage.getSequence();
      String alias = jPushMessage.getAlias();
      handleAliasResult(errorCode, sequence, alias);
    }
  }

  private void handleAliasResult(int errorCode, int sequence, String alias) {
    if (!TextUtils.isEmpty(alias)) {
      logInfo(JPUSH_TAG, "action - onAliasOperatorResult, sequence:" + sequence + ",alias:" + alias);
    }
    if (errorCode == 0) {
      pendingRequests.remove(sequence);
      logInfo(JPUSH_TAG, "action - modify alias Success,sequence:" + sequence);
    } else {
      TagAliasBean tagAliasBean = (TagAliasBean) pendingRequests.get(sequence);
      if (null != tagAliasBean) {
        String logs = "Failed to set alias";
        logs += ", errorCode:" + errorCode;
        if (scheduleRetry(errorCode, tagAliasBean)) {
          logInfo(JPUSH_TAG, logs);
        }
      } else {
        logInfo(JPUSH_TAG, "获取缓存记录失败");
        // Returning here skips reportResultCode for results with no pending record.
        return;
      }
    }
    // Reached on success and on any failure with a record, whether or not it was retried.
    reportResultCode(errorCode);
  }

  /**
   * Reports the raw error code, 0 on success, as a JPushRegistration event.
   */
  private void reportResultCode(int errorCode) {
    HashMap<String, String> map = new HashMap<>();
    map.put("jpush_code", String.valueOf(errorCode));
    HiUbtManager.getInstance().trackCategoryEvent("JPushRegistration", "平台", map);
  }

  /**
   * Stores the bean before calling the SDKs, so a result arriving for this sequence can always
   * find it.
   */
  private void dispatchAction(Context context, int sequence, TagAliasBean tagAliasBean) {
    if (null == tagAliasBean) {
      logInfo(JPUSH_TAG, "tagAliasBean was null");
      return;
    }
    if (null == context) {
      HiUbtManager.getInstance().trackEvent(
        new CustomUbtEvent("handleAction context == null", "push_exception"));
      return;
    }
    putPending(sequence, tagAliasBean);
    if (tagAliasBean.isAliasAction) {
      JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
      // The igexin SDK gets the same sequence as a string, which onBindAliasResult parses back to
      // an int.
      PushManager.getInstance().bindAlias(context, tagAliasBean.alias, String.valueOf(sequence));
    } else {
      // JPush gets the filtered tag set, while the igexin call below gets the unfiltered tags and
      // is skipped when tags is null or empty.
      JPushInterface.setTags(context, sequence, JPushInterface.filterValidTags(tagAliasBean.tags));
      if (tagAliasBean.tags != null && tagAliasBean.tags.size() > 0) {
        List<String> tagSet = new ArrayList<String>(tagAliasBean.tags);
        Tag[] tags = new Tag[tagSet.size()];
        for (int i = 0; i < tagSet.size(); i++) {
          Tag tag = new Tag();
          tag.setName(tagSet.get(i));
          tags[i] = tag;
        }
        PushManager.getInstance().setTag(context, tags, String.valueOf(sequence));
      }

    }
  }

  /**
   * Only codes 6002, 6014 and 30006 are retried. For example, with retryCount at 0 the first retry
   * waits 5 s and the tenth waits 50 s; once the count reaches 10 it returns true without
   * scheduling.
   */
  private boolean scheduleRetry(int errorCode, TagAliasBean tagAliasBean) {
    if (errorCode == 6002 || errorCode == 6014 || errorCode == 30006) {
      logInfo(JPUSH_TAG, "need retry");
      if (null != tagAliasBean) {
        if (retryCount >= MAX_RETRY_COUNT) {
          logInfo(JPUSH_TAG, "超过重试次数");
          return true;
        }
        retryCount++;
        Message message = new Message();
        message.what = MSG_RETRY;
        message.obj = tagAliasBean;
        handler.sendMessageDelayed(message, retryCount * RETRY_DELAY_MS);
        logInfo(JPUSH_TAG, buildRetryMessage(tagAliasBean.isAliasAction, errorCode));
        return false;
      }
    }
    return true;
  }

  private void putPending(int sequence, Object o) {
    pendingRequests.put(sequence, o);
  }

  /**
   * Labels 6002 as a timeout and every other code as server too busy; the delay in the text is
   * fixed and does not follow retryCount.
   */
  private String buildRetryMessage(boolean isAliasAction, int errorCode) {
    return String.format(Locale.ENGLISH,
      "Failed to %s due to %s. Try again after 60s.",
      isAliasAction ? "alias" : " tags",
      errorCode == 6002 ? "timeout" : "server too busy");
  }

  /**
   * Info logs are printed only while PushClient reports itself enabled. Error logs are printed
   * always.
   */
  private void logInfo(String tag, String msg) {
    if (!PushClient.isEnabled()) {
      return;
    }
    Log.i(tag, msg);

  }

  private void onGetuiInit() {
  }

  /**
   * Only on Android O and later. Adds a DEFAULT group of three channel configs to the listener
   * registry, then creates a high-importance channel with lights and vibration for each config of
   * each registered group that has a name and a non-null list. Any exception, including one from a
   * null registry or manager, is caught and reported as an initChannel event.
   */
  private void createNotificationChannels() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PushListenerRegistry peekInstance = PushListenerRegistry.peekInstance();
        ArrayList<ChannelConfig> channelConfigs = new ArrayList<>();
        channelConfigs.add(
          new ChannelConfig.ChannelConfigBuilder().setId("hello_push_notify_1").setName("Hello自定义通知")
            .setSound("android.resource://com.syvoro.easybike/raw/push_ring").build());
        channelConfigs.add(new ChannelConfig.ChannelConfigBuilder().setId("high_custom_1")
          .setName("customized_push_ring")
          .setSound("android.resource://com.syvoro.easybike/raw/customized_push_ring").build());
        channelConfigs.add(
          new ChannelConfig.ChannelConfigBuilder().setId("hello_push_live_notify").setName("实况通知")
            .setSound("android.resource://com.syvoro.easybike/raw/push_ring").build());
        peekInstance.withListener(new ChannelGroup("DEFAULT", channelConfigs));
        if (null != notificationManager) {
          List<ChannelGroup> listeners = peekInstance.getListeners();
          for (ChannelGroup listener : listeners) {
            String groupName = listener.getName();
            ArrayList<ChannelConfig> configs = listener.getChannels();
            if (TextUtils.isEmpty(groupName) || configs == null) {
              continue;
            }

            for (ChannelConfig channelConfig : configs) {
              String channelId = channelConfig.id;
              NotificationChannel channel =
                new NotificationChannel(channelId, channelConfig.name, NotificationManager.IMPORTANCE_HIGH);
              channel.enableLights(true);
              channel.enableVibration(true);
              if (!TextUtils.isEmpty(channelConfig.sound)) {
                // Channels without a sound string keep the system default sound.
                channel.setSound(Uri.parse(channelConfig.sound), null);
              }
              notificationManager.createNotificationChannel(channel);

              // Called once per created channel, so JPush is given each channel id in turn.
              JPushInterface.setChannel(context, channelId);

            }
          }
        }
      }
    } catch (Exception e) {
      HiUbtManager.getInstance()
        .trackEvent(new CustomUbtEvent("initChannel", "push_exception"));
    }
  }


  /**
   * 设置个推标签状态返回
   */
  public void onSetTagResult(SetTagCmdMessage setTagResultMessage) {
    // The igexin sn carries the sequence dispatchAction passed, and the code string becomes the
    // error code, so these results go through the same retry codes as JPush. A non-numeric sn or
    // code is caught and the result dropped.
    if (setTagResultMessage != null) {
      String sn = setTagResultMessage.getSn();
      try {
        int result = Integer.parseInt(setTagResultMessage.getCode());
        handleTagResult(result, Integer.parseInt(sn), null);
      } catch (NumberFormatException numberFormatException) {
        numberFormatException.printStackTrace();
      }
    }
  }

  /**
   * 处理个推alias状态返回
   */
  public void onBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
    if (bindAliasCmdMessage != null) {
      String sn = bindAliasCmdMessage.getSn();
      try {
        // An empty sn skips the result; a non-numeric or null code or sn still reaches the catch
        // below.
        if (!TextUtils.isEmpty(sn)) {
          int result = Integer.parseInt(bindAliasCmdMessage.getCode());
          handleAliasResult(result, Integer.parseInt(sn), null);
        }
      } catch (NumberFormatException numberFormatException) {
        numberFormatException.printStackTrace();
      }
    }
  }
}
