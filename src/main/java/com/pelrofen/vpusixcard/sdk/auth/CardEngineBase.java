/*
 * Runs one-time engine setup: it creates a working folder on external storage, checks the app key
 * and calls the inherited init. Success is remembered in static state that every instance shares.
 * releaseSdk frees native memory and clears that flag, so the next initSdk runs the whole setup
 * again.
 */
package com.pelrofen.vpusixcard.sdk.auth;

import android.app.Application;
import android.os.Environment;

import com.pelrofen.icrecognizer.VpuTextRecognizer;

import java.io.File;

/**
 * 引擎的基类，用于初始化引擎，提供内存回收等功能
 */
public abstract class CardEngineBase extends IdCardSdk {

    public final static int SUCCESS = 0; // init success

    /**
     * Holds the last result of super.init; once initialized, later initSdk calls return it
     * unchanged.
     */
    private static int initResult;
    private static boolean initialized = false;

    public static File workDir;

    public int initSdk(Application appContext, String AppKey, String userName) {
        // Skipped only after an earlier call got SUCCESS. A non-zero result leaves initialized
        // false, so the next call retries.
        if (!initialized) {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.IDCardSDKCaller/";
            File file = new File(path);
            if(!file.exists() || !file.isDirectory()){
                file.mkdirs();
            }
            workDir = file;
            if (!file.exists()) {
                workDir.mkdirs();
            }

            // This check runs after the folder is created, so the folder exists even when a null
            // key throws.
            if (AppKey == null) {
                throw new RuntimeException("appKey cannot be null, please specify one");
            }

            initResult = super.init(appContext, AppKey, userName);
            if (initResult == SUCCESS) {
                initialized = true;
            }
        }
        return initResult;
    }

    /**
     * 释放引擎，要使用引擎，需要重新初始化
     */
    public void releaseSdk() {
        try {
            // If the native method cannot be linked, the error is printed and the flag is still
            // cleared.
            VpuTextRecognizer.ReleaseMemory();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        initialized = false;
    }
}
