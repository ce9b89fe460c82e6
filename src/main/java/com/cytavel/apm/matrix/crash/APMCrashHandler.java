/*
 * Records uncaught exceptions, then hands them on to the handler that was the default when this
 * object was constructed. uncaughtException() runs the recording step and delegates in a finally
 * block, so an error while recording still reaches the previous handler. Recording drops repeats
 * that arrive within three seconds. Otherwise it saves an APMException with device info and the
 * current protection scene, syncs the log fetcher, and, where the window session hook is
 * available, dumps its queue alongside the stack trace.
 */
package com.cytavel.apm.matrix.crash;

import android.text.TextUtils;
import android.util.Log;

import com.cytavel.apm.matrix.hook.WindowSessionHooker;
import com.cytavel.apm.matrix.record.APMEventRecorder;
import com.cytavel.apm.matrix.util.APMFunction;
import com.cytavel.apm.matrix.util.DeviceUtils;
import com.cytavel.logger.fetcher.HelloLogFetcher;
import com.cytavel.startupprotect.protection.ProtectionScene;

import org.json.JSONObject;

public class APMCrashHandler implements Thread.UncaughtExceptionHandler {

    static final String TAG = "APMCrashHandler";
    static final String OOM_EXCEPTION = "java.lang.OutOfMemoryError";

    /**
     * Hold the last recorded throwable and its time; dropped exceptions do not update them, so the
     * three-second window runs from the last saved one.
     */
    private Throwable lastThrowable;
    private long lastExceptionTime = 0;


    private Thread.UncaughtExceptionHandler mDefaultUEH;


    public APMCrashHandler() {
        // Read once at construction, so this captures whatever handler is installed at the moment
        // the object is created.
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            onUncaughtException(t, e);
        } finally {
            //交还给系统处理
            mDefaultUEH.uncaughtException(t, e);
        }
    }




    private void onUncaughtException(Thread t, Throwable e) {
        /**
         * 本次异常和上次异常间隔在3秒内 且异常信息一致 则过滤此次异常
         * 两次都是OOM异常时，同样过滤
         */
        long time = System.currentTimeMillis();
        // Example: an OutOfMemoryError at t=1000 ms, then a differently worded one at t=2500 ms;
        // 1500 < 3000 and both strings start with the OOM prefix, so the second is dropped.
        boolean specialOOMException = (time - lastExceptionTime < 3 * 1000L) &&
                (lastThrowable != null) &&
                (e != null) &&
                !TextUtils.isEmpty(lastThrowable.toString()) &&
                !TextUtils.isEmpty(e.toString());

        if (specialOOMException) {

            if (lastThrowable.toString().equals(e.toString())) {
                return;
            }

            if (lastThrowable.toString().startsWith(OOM_EXCEPTION) &&
                    e.toString().startsWith(OOM_EXCEPTION)
                    ) {

                return;
            }


        }


        lastExceptionTime = time;
        lastThrowable = e;


        JSONObject deviceInfo = DeviceUtils.deviceInfo();
        APMException saver = new APMException(e, time,deviceInfo.toString());

        APMFunction.setCrashScene(ProtectionScene.INSTANCE.getGroup().getSceneName());

        APMEventRecorder.getInstance().saveException(saver);

        HelloLogFetcher.sync();

        if (WindowSessionHooker.isAvailableSystem()) {
            WindowSessionHooker queueHooker = WindowSessionHooker.instance;
            queueHooker.try2DumpWindowSessionInfo(e.toString());
            CrashCollector.dump2LogFetcher(Log.getStackTraceString(e), queueHooker.getQueue2String());
        }

    }


}
