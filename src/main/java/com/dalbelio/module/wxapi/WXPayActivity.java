/*
 * Receives the result of a payment started through the WeChat open SDK and passes it on inside the
 * app. The activity builds an IWXAPI for the app id when created and hands each incoming intent,
 * first or new, to it. The SDK then calls onResp, which sends the error code out as a local
 * broadcast and closes the activity.
 */
package com.dalbelio.module.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalbelio.module.pay.preorder.WXPreOrder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayActivity extends Activity implements IWXAPIEventHandler {

  private static final String TAG = ".WXPayActivity";

  private IWXAPI api;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this runs ahead of
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    api = WXAPIFactory.createWXAPI(this, WXPreOrder.APP_ID, false);
    api.handleIntent(this.getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent pointing at the latest intent when the running activity is reused.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    // ignore
  }

  @Override
  public void onResp(BaseResp resp) {
    // 5: WeChat pay response
    if (resp.getType() == 5) {
      int code = resp.errCode;
      Log.i(TAG, "module pay code: " + code);
      // Only receivers registered through LocalBroadcastManager in this process for this exact
      // action string get the result, and they read it from the resultCode extra.
      Intent i = new Intent("com.dalbelio.paymoudle.pay.finish");
      i.putExtra("resultCode", code);
      LocalBroadcastManager.getInstance(this).sendBroadcast(i);
      finish();
    }
  }
}
