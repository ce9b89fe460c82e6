/*
 * Handles the tap on a push notification. It reads the push message JSON from the launch intent
 * and passes the message's extras to PushNotificationHelper, together with a channel label derived
 * from the message's rom_type. It then reports the open to JPush and logs click events through
 * UbtTracker and PushEventTracker. A missing message, or an exception anywhere in this sequence,
 * is reported as a push error instead. The activity stays on screen only briefly, because every
 * path through handleLaunchIntent ends in finish().
 */
package com.cytavel.push.jpush.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cytavel.bundlelibrary.events.UbtTracker;
import com.cytavel.push.PushEventTracker;
import com.cytavel.push.notification.PushNotificationHelper;
import com.cytavel.pushbundle.R;

import java.util.HashMap;

import org.json.JSONObject;

public class HMSNotificationActivity extends Activity {

    private static final String MSG_ID_KEY = "msg_id";
    private static final String ROM_TYPE_KEY = "rom_type";
    private static final String N_TITLE_KEY = "n_title";
    private static final String N_CONTENT_KEY = "n_content";
    private static final String N_EXTRAS_KEY = "n_extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity_hmsnotification);
        handleLaunchIntent();
    }

    /**
     * The JSON comes from the intent's data URI string; if that is null or empty, the string extra
     * JMessageExtra is tried instead. Missing keys do not fail: optString yields an empty string
     * and optInt yields 0.
     */
    private void handleLaunchIntent() {
        try {
            String dataUri = null;
            if (getIntent().getData() != null) {
                dataUri = getIntent().getData().toString();
            }
            if (TextUtils.isEmpty(dataUri) && getIntent().getExtras() != null) {
                dataUri = getIntent().getExtras().getString("JMessageExtra");
            }
            if (!TextUtils.isEmpty(dataUri)) {
                JSONObject dataObject = new JSONObject(dataUri);
                String msgIdData = dataObject.optString(MSG_ID_KEY);
                // The int is narrowed to a byte, so only its low 8 bits choose the channel label
                // and are reported to JPush; a missing rom_type gives 0.
                byte romType = (byte) dataObject.optInt(ROM_TYPE_KEY);
                String extrasData = dataObject.optString(N_EXTRAS_KEY);
                PushNotificationHelper.handleOpen(this, extrasData, getPushChannelName(romType));
                JPushInterface.reportNotificationOpened(this, msgIdData, romType);
                HashMap<String, String> propertiesMap = new HashMap<>();
                propertiesMap.put("msgId", msgIdData);
                UbtTracker.trackClickEvent("screen_opening", "app_jpush_click", "platform", propertiesMap);
                HashMap<String, String> params = new HashMap<>();
                params.put("message_id", msgIdData);
                PushEventTracker.reportEvent(this, "user_push_click", params);
                PushEventTracker.reportPushJump(this, dataUri);
            }else{
                PushEventTracker.reportPushError(this, "handleOpenClick", dataUri, null);
            }
        } catch (Exception e) {
            // Any exception lands here, including a JSONException from a malformed string; only
            // its message is reported, not the string itself.
            PushEventTracker.reportPushError(this, "handleOpenClick", null, e.getMessage());
        } finally {
            // Runs on success, on the empty case and after an exception, so the activity never
            // stays open.
            finish();
        }
    }

    /**
     * Codes 1 to 6 replace the default label; any other value, including the 0 from a missing
     * rom_type, keeps it.
     */
    private String getPushChannelName(byte romType) {
        String romName = "极光推送-JPUSH";
        switch (romType) {
            case 1:
                romName = "极光推送-XIAOMI";
                break;
            case 2:
                romName = "极光推送-HUAWEI";
                break;
            case 3:
                romName = "极光推送-MEIZU";
                break;
            case 4:
                romName = "极光推送-OPPO";
                break;
            case 5:
                romName = "极光推送-VIVO";
                break;
            case 6:
                romName = "OPPO推送";
                break;
        }
        return romName;
    }

}
