/*
 * Entry activity for deep links: onCreate checks the intent's URI against the scheme and host in
 * SchemeUri, then either relaunches the app with the full URI in a bundle or asks the subclass's
 * createSchemeIntent for a target. It finishes itself on every path. Subclasses supply only
 * createSchemeIntent, and a null result from it skips navigation.
 */
package com.cytavel.bundlelibrary.scheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cytavel.ads.AdClickRecorder;
import com.cytavel.publicbundle.util.ActivityUtils;
import com.cytavel.publicbundle.util.DeviceUtils;

public abstract class SchemeActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleSchemeIntent();
    }

    private void handleSchemeIntent() {
        Intent mIntent = getIntent();
        Uri uri = mIntent.getData();

        // A missing URI, a wrong scheme or host, or an empty path each end the activity with no
        // navigation and no ad recording.
        if (uri == null ) {
            finish();
            return;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme) || !SchemeUri.SCHEME.equals(scheme) ||
            TextUtils.isEmpty(host) || !SchemeUri.HOST.equals(host)) {
            finish();
            return;
        }

        String schemePath = uri.getPath();
        if (TextUtils.isEmpty(schemePath)) {
            finish();
            return;
        }

        String adSource = uri.getQueryParameter("adSource");

        String processName = ActivityUtils.getTopActivityName(this, false);
        String dad = uri.getQueryParameter("dad");
        // Only the exact value "1" records the click. It is recorded before the branch below, so
        // both routes count it.
        if (dad != null && dad.equals("1")) {
            //点击了广告，用ad统计
            AdClickRecorder.saveClickUrl(uri.toString());
            AdClickRecorder.saveClickType(101);
        }
        // When the reported top activity name is null or is this class itself, the full URI
        // string, query included, goes to launchApp under SCHEME_PATH_KEY. Otherwise only the path
        // and adSource reach openScheme.
        if (processName == null || processName.equalsIgnoreCase(getClass().getName())) {//是launcher直接跳转到具体页面的
            Bundle bundle = new Bundle();
            bundle.putString(SchemeUri.SCHEME_PATH_KEY, uri.toString());
            DeviceUtils.launchApp(this, getPackageName(), bundle);
        } else {
            //app已经存在了则可以直接打开url了
            openScheme(schemePath, adSource);
        }
        finish();
    }

    public abstract Intent createSchemeIntent(String schemePath, String adSource);

    public void openScheme(String schemePath, String adSource) {
        Intent intent = createSchemeIntent(schemePath, adSource);
        if(intent == null) return;
        // setFlags replaces any flags that createSchemeIntent already set on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
