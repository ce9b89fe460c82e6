/*
 * Keeps the device's local address (as reported by the gateway lookup) and public IP in static
 * fields, refreshing them once at init and again on each connectivity broadcast. Each refresh does
 * nothing when the network type is "NONE". It looks up the gateway only with phone-state
 * permission and stored privacy consent, and always requests the public IP. Results arrive in
 * asynchronous callbacks, so the getters may return null until the first success, and keep old
 * values after failures.
 */
package com.cytavel.hiubt.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.cytavel.nettoolkit.NetToolkit;
import com.cytavel.nettoolkit.entity.OutIp;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import io.reactivex.functions.Consumer;

/**
 * 监听网络变化,获取IP信息
 *
 */
public class NetworkInfo {

    /**
     * Created lazily on the first permission check and reused for every later refresh.
     */
    private static SharedPreferences prefs;
    /**
     * Set only by subscription callbacks and never cleared, so going offline or a failed request
     * leaves the last known value.
     */
    private static String publicIp, localIp;

    /**
     * 初始化,注册网络变化监听
     *
     * @param context APP全局上下文
     */
    public static void init(Context context) {
        BroadcastReceiver receiver = new NetworkChangeReceiver();
        IntentFilter changeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, changeFilter);
        refreshIps(context);
    }

    public static String getPublicIp() {
        return publicIp;
    }

    public static String getLocalIp() {
        return localIp;
    }

    private static void refreshIps(Context context) {
        // An early return here leaves both cached addresses unchanged.
        if ("NONE".equals(NetworkStatusUtils.getNetworkType(context))) {
            return;
        }
        // Catches only exceptions thrown while starting the requests; errors during the requests
        // go to the error consumers, which just print the stack trace.
        try {
            if (canReadPhoneState(context)) {
                NetToolkit.getGateway(context).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        localIp = s;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
            }
            NetToolkit.getOutIp().subscribe(new Consumer<OutIp>() {
                @Override
                public void accept(OutIp outIp) throws Exception {
                    NetworkInfo.publicIp = outIp.getIp();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        } catch (Exception ignore) {
            //ignore
        }
    }


    private static Boolean canReadPhoneState(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE);
        }
        // Defaults to false when the consent key was never written.
        boolean isAgreePrivacy = prefs.getBoolean("sp_is_user_agree_privacy", false);
        // Both conditions must hold.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && isAgreePrivacy;
    }

    /**
     * 网络变化监听广播
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked before refreshing, so any other intent reaching this receiver
            // is ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                refreshIps(context);
            }
        }
    }
}
