/*
 * Replaces the process-wide window session held by android.view.WindowManagerGlobal with a dynamic
 * proxy, so each addToDisplay or addToDisplayAsUser call is recorded with its arguments and a
 * stack trace in a bounded in-memory queue before being forwarded to the real session. init must
 * run first: it stores the application, creates the report directory, installs the proxy, and only
 * if that works loads the SurfaceView reflection fields and registers activity callbacks. On
 * Android R and S, while an activity is tracked, the proxy also finds the first SurfaceView in
 * each newly added window and attaches a callback that compares the view root's and the
 * SurfaceView's pending-draw counters, rewriting them when the SurfaceView's count is higher.
 * Diagnostics (the queue, registered broadcast receivers, counter corrections) are saved as
 * timestamp-named files in a cache subdirectory, and try2ReportWMStack2UMeng later uploads each
 * file as a UMCrash custom log and deletes it.
 */
package com.cytavel.apm.matrix.hook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cytavel.apm.matrix.hook.reflect.FieldUtils;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.logger.fetcher.HelloLogFetcher;
import com.tencent.tinker.lib.tinker.Tinker;
import com.umeng.umcrash.UMCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Used only through the static instance; the private constructor keeps it to one object, so the
 * guard at the top of init makes setup happen once per process.
 */
public class WindowSessionHooker {

    public static final String TAG = "ApmHook";
    private static final String FILENAME = "ws-queue";

    /**
     * Cap on queue entries: add2Queue drops the oldest entry first, so after 11 calls the queue
     * holds calls 2 to 11.
     */
    private static final int MAX_TRACK_SIZE = 10;
    final public static WindowSessionHooker instance = new WindowSessionHooker();
    /**
     * Set once by init; non-null means init was called, even if installing the proxy then failed.
     */
    Application baseContext;
    /**
     * Reflective handles to ViewRootImpl.mDrawsNeededToReport and SurfaceView.mPendingReportDraws,
     * filled by initSurfaceViewHookFields; they stay null if a class lookup fails, which turns the
     * SurfaceView hook off through isSurfaceViewHookEnable.
     */
    Field implField;
    Field surfaceField;
    /**
     * The one activity whose windows get SurfaceView callbacks; held weakly so tracking it does
     * not keep a destroyed activity in memory.
     */
    WeakReference<Activity> weakActivity;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set only after the session proxy is in place; isReady needs it.
     */
    private boolean isHookSuccess = false;
    /**
     * Recent session calls and activity creations, oldest first, each prefixed with its time.
     */
    Queue<String> queue = new LinkedList<String>();
    /**
     * Main-looper handler, so MyRunnable reads and writes view counters on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private long beginTime = System.currentTimeMillis();
    /**
     * Subdirectory of the app cache, created by hookActivityWindowSession; every file in it is
     * treated as one pending report.
     */
    private File queueLocalDir;
    /**
     * Callbacks attached to SurfaceViews of the tracked activity's windows, kept so they can be
     * removed when that activity is destroyed.
     */
    ArrayList<MyCallback2> callback2List = new ArrayList<>();

    private WindowSessionHooker() {
    }

    /**
     * Returns the live queue itself, so callers see later entries and any change they make affects
     * what is saved.
     */
    public Queue<String> getQueue() {
        return queue;
    }

    /**
     * Reads the application's LoadedApk mReceivers map by reflection: outer keys are contexts,
     * inner keys are receiver objects. A receiver whose toString prefix before '@' matches one
     * already seen is listed as a duplicate with both contexts; with Object's default toString
     * that prefix is the class name. Example: keys A@1a under ctx1 and A@2b under ctx2 give one
     * duplicate line and a full count of 2. Returns "" before init, when a field is missing, or on
     * any exception.
     */
    public String getBroadcastReceiver() {
        if (baseContext == null) return "";
        try {
            Context rootContext = baseContext.getBaseContext();
            if (rootContext == null) return "";
            Object oPackageInfo = FieldUtils.readField(rootContext, "mPackageInfo");
            Log.d(TAG, "oPackageInfo = " + oPackageInfo);
            if (oPackageInfo == null) return "";
            Object oReceivers = FieldUtils.readField(oPackageInfo, "mReceivers");
            ArrayList<Object> receiverRecords = new ArrayList<>();
            HashMap<String, String> duplicateMap = new HashMap<>();
            ArrayList<String> resultList = new ArrayList<>();

            if (oReceivers != null && oReceivers instanceof Map) {
                Map receivers = (Map) oReceivers;
                StringBuilder builder = new StringBuilder();
                for (Object context : receivers.keySet()) {
                    // Each value is cast to a Map; a null or non-map value throws and the whole
                    // method returns "".
                    Map innerMap = (Map) receivers.get(context);
                    for (Object item : innerMap.keySet()) {
                        receiverRecords.add(item);
                        String itemString = item.toString();
                        String[] tmp = itemString.split("@");
                        if (tmp != null && tmp.length > 0) {
                            if (duplicateMap.containsKey(tmp[0])) {
                                resultList.add("now context = " + context + " receiver = " + item + ", already register context = " + duplicateMap.get(tmp[0]));
                            } else {
                                duplicateMap.put(tmp[0], context.toString());
                            }
                        }
                    }
                }

                builder.append("duplicate receivers : " + resultList.size());
                for (String result : resultList) {
                    builder.append(result);
                    builder.append("\n");
                }

                builder.append("\n");

                builder.append("full receivers: " + receiverRecords.size());
                builder.append("\n");

                for (Object item : receiverRecords) {
                    builder.append(item.toString());
                    builder.append("\n");
                }

                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * True only after init stored the application and installed the proxy; the dump and upload
     * paths return early otherwise.
     */
    public boolean isReady() {
        return baseContext != null && isHookSuccess;
    }


    /**
     * The third argument forces access to these non-public platform fields; only a missing class
     * is caught here, leaving both fields null.
     */
    private void initSurfaceViewHookFields() {
        try {
            Class ViewRootImplClass = Class.forName("android.view.ViewRootImpl");
            Class surfaceViewClass = Class.forName("android.view.SurfaceView");
            implField = FieldUtils.getField(ViewRootImplClass, "mDrawsNeededToReport", true);
            surfaceField = FieldUtils.getField(surfaceViewClass, "mPendingReportDraws", true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from surfaceRedrawNeededAsync. If the SurfaceView is waiting on more reported draws
     * than the view root expects, it does not change anything here but posts MyRunnable to the
     * main looper, which rechecks on a later turn. Any reflection failure, including unset fields,
     * is swallowed.
     */
    private void forceAdjustInvalidData(SurfaceView surfaceView, ViewParent oRealImpl) {
        try {
            if (surfaceView == null || oRealImpl == null) return;
            Log.d(TAG, "forceAdjustInvalidData - surfaceView = " + surfaceView);
            int rootCount = (int) implField.get(oRealImpl);
            int surfaceCount = (int) surfaceField.get(surfaceView);
            if (surfaceCount > rootCount) {
                Log.d(TAG, "forceAdjustInvalidData -- invalid data, send delay runnable");
                MyRunnable runnable = new MyRunnable();
                runnable.weakSurfaceView = new WeakReference<SurfaceView>(surfaceView);
                runnable.weakViewRootImpl = new WeakReference<ViewParent>(oRealImpl);
                mHandler.post(runnable);
            } else {
                Log.d(TAG, "forceAdjustInvalidData -- valida data, need not adjust");
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Holds both views weakly, so a posted runnable does nothing if either was collected before it
     * ran.
     */
    private class MyRunnable implements Runnable {
        WeakReference<SurfaceView> weakSurfaceView;
        WeakReference<ViewParent> weakViewRootImpl;

        @Override
        public void run() {
            try {
                if (weakSurfaceView == null || weakSurfaceView.get() == null) return;
                if (weakViewRootImpl == null || weakViewRootImpl.get() == null) return;
                SurfaceView surfaceView = weakSurfaceView.get();
                ViewParent oRealImpl = weakViewRootImpl.get();
                int rootCount = (int) implField.get(oRealImpl);
                int surfaceCount = (int) surfaceField.get(surfaceView);
                Log.d(TAG, "forceAdjustInvalidData - ViewRootImpl mDrawsNeededToReport = " + rootCount + ", surface : mPendingReportDraws" + surfaceCount);
                // A report is saved only when the SurfaceView count is still higher after the
                // delay.
                if (surfaceCount > rootCount) {
                    Log.d(TAG, "forceAdjustInvalidData -- invalid data");
                    String s = getExceptionHeader() + " SurfaceView Auto Adjust Success \nViewRoot: " + oRealImpl + ", count = " + rootCount + "\nSurfaceView : " + surfaceView + ", count = " + surfaceCount;
                    //上报UMeng
                    saveData2FileWillSendUMeng(s);
                }

                // Only root values 0 and 1 are rewritten; other mismatches are left alone.
                // Examples: root 0, surface 2 gives a saved report and 1:1; root 1, surface 0
                // gives no report but still becomes 2:1.
                if (rootCount != surfaceCount) {
                    if (rootCount == 0) {
                        implField.set(oRealImpl, 1);
                        surfaceField.set(surfaceView, 1);
                    } else if (rootCount == 1) {
                        implField.set(oRealImpl, 2);
                        surfaceField.set(surfaceView, 1);
                    }

                    Log.d(TAG, "forceAdjustInvalidData -- after adjust " + (int) implField.get(oRealImpl) + ":" + (int) surfaceField.get(surfaceView));
                }
            } catch (Exception exception) {

            }
        }
    }

    ;

    /**
     * Same walk as the instance method, but uses the application passed in rather than the one
     * stored by init, so it works without init; a null application throws inside the try and
     * yields "".
     */
    public static String getBroadcastReceiver(Application application) {
        try {
            Context rootContext = application.getBaseContext();
            if (rootContext == null) return "";
            Object oPackageInfo = FieldUtils.readField(rootContext, "mPackageInfo");
            Log.d(TAG, "oPackageInfo = " + oPackageInfo);

            if (oPackageInfo == null) return "";

            Object oReceivers = FieldUtils.readField(oPackageInfo, "mReceivers");
            ArrayList<Object> receiverRecords = new ArrayList<>();
            HashMap<String, String> duplicateMap = new HashMap<>();
            ArrayList<String> resultList = new ArrayList<>();

            if (oReceivers != null && oReceivers instanceof Map) {
                Map receivers = (Map) oReceivers;
                StringBuilder builder = new StringBuilder();
                for (Object context : receivers.keySet()) {
                    Map innerMap = (Map) receivers.get(context);
                    for (Object item : innerMap.keySet()) {
                        receiverRecords.add(item);
                        String itemString = item.toString();
                        String[] tmp = itemString.split("@");
                        if (tmp != null && tmp.length > 0) {
                            if (duplicateMap.containsKey(tmp[0])) {
                                resultList.add("now context = " + context + " receiver = " + item + ", already register context = " + duplicateMap.get(tmp[0]));
                            } else {
                                duplicateMap.put(tmp[0], context.toString());
                            }
                        }
                    }
                }

                builder.append("duplicate receivers : " + resultList.size());
                for (String result : resultList) {
                    builder.append(result);
                    builder.append("\n");
                }

                builder.append("\n");

                builder.append("full receivers: " + receiverRecords.size());
                builder.append("\n");

                for (Object item : receiverRecords) {
                    builder.append(item.toString());
                    builder.append("\n");
                }

                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Depth-first in child order: a nested ViewGroup is searched fully before its later siblings,
     * and only the first SurfaceView found is returned; null when the tree has none.
     */
    private SurfaceView dumpChildRecurse(ViewGroup parent) {
        SurfaceView ret = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                ret = dumpChildRecurse((ViewGroup) child);
                if (ret != null) return ret;
            } else if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            }
        }

        return ret;
    }

    /**
     * Exact matches only: API 27, 29, 30 and 31 return true, while 28 and anything above 31 return
     * false.
     */
    public static boolean isAvailableSystem() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.R
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.S;
    }

    /**
     * Needs both reflection fields, because MyRunnable and forceAdjustInvalidData read and write
     * both counters.
     */
    public boolean isSurfaceViewHookEnable() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.R || Build.VERSION.SDK_INT == Build.VERSION_CODES.S) && implField != null && surfaceField != null;
    }

    /**
     * Runs on a new background thread, waits 5 seconds, then sends the full text of each file in
     * the report directory through UMCrash.generateCustomLog under the type "UmengException".
     */
    public void try2ReportWMStack2UMeng() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after the wait, so a proxy installed during those 5 seconds still
                // counts.
                if (!isReady()) return;
                //上次记录到本地的闪退日志
                File tempFileList = queueLocalDir;
                if (!tempFileList.exists()) return;
                String[] fileList = tempFileList.list();
                if (fileList == null || fileList.length == 0) return;

                for (String fileName : fileList) {
                    File file = new File(tempFileList, fileName);
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        // Sized from available() and filled with one read; the bytes are decoded
                        // with the platform default charset.
                        byte[] bytes = new byte[fis.available()];
                        fis.read(bytes);
                        fis.close();
                        String data = new String(bytes);
                        //自定义日志上传
                        UMCrash.generateCustomLog(data, "UmengException");
                        Log.d(TAG, "upload custom log success :" + data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "upload custom log success :FileNotFoundException");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "upload custom log success :IOException");
                    }

                    // Deleted after every attempt, including a failed read, so a file is sent at
                    // most once and never retried.
                    if (file.exists()) file.delete();
                }
            }
        }).start();

    }

    /**
     * Acts only when the stack text contains lowercase "broadcast"; the match is case-sensitive,
     * and a null argument throws. The receiver dump is both saved for upload and passed to
     * HelloLogFetcher.
     */
    public void try2DumpBroadcastReceivers(String stackInfo) {
        if (!stackInfo.contains("broadcast")) return;
        String receiverResult = getBroadcastReceiver();
        if (!TextUtils.isEmpty(receiverResult)) {
            String data = "Cause Exception : broadcast receivers" + "\n" + receiverResult;
            saveData2FileWillSendUMeng(data);
            HelloLogFetcher.log( "com.cytavel.apm.receivers", data);
        }
    }

    /**
     * Saves header, stack and queue only when the proxy is installed and the queue is non-empty,
     * since getQueue2String returns "" for an empty queue.
     */
    public void try2DumpWindowSessionInfo(String stackInfo) {
        if (!isReady()) return;
        String windowSessionTrace = getQueue2String();
        if (TextUtils.isEmpty(windowSessionTrace)) return;
        saveData2FileWillSendUMeng(getExceptionHeader() + stackInfo + "\n" + windowSessionTrace);
    }

    /**
     * Prefixes reports with the user GUID from the repository and whether Tinker has loaded a
     * patch; needs baseContext to be set.
     */
    private String getExceptionHeader() {
        Tinker instance = Tinker.with(baseContext);
        return "Cause Exception " + getUserGuid() + " Tinker: " + instance.isTinkerLoaded() + "\n";
    }

    private String getUserGuid() {
        return RepositoryHolder.getInstance().getUserRepository().getGuid();
    }

    /**
     * Each report is its own file named by the current millisecond; two saves in the same
     * millisecond open the same name, and the later write replaces the earlier. Text is encoded
     * with the platform default charset; an IOException is printed and that report is dropped.
     */
    private void saveData2FileWillSendUMeng(String data) {
        File file = new File(queueLocalDir, "" + System.currentTimeMillis());
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a newline after each entry; activity entries already end in one, so they appear
     * followed by a blank line.
     */
    public String getQueue2String() {
        StringBuilder sb = new StringBuilder();
        for (String s : queue) {
            sb.append(s);
            sb.append("\n");
        }
        return sb.toString();
    }


    /**
     * Evicts before adding, so the size never exceeds MAX_TRACK_SIZE; the prefix uses local time
     * in the format held by sdf.
     */
    private void add2Queue(String msg) {
        if (queue.size() >= MAX_TRACK_SIZE) {
            Log.d(TAG, "poll first item");
            queue.poll();
        }
        String date = sdf.format(new Date());
        queue.offer(date + " : " + msg);
    }

    /**
     * Path of the FILENAME file inside the report directory; if such a file existed, the upload
     * loop would send it like any other report.
     */
    private File getQueueTempFile() {
        return new File(queueLocalDir, FILENAME);
    }

    /**
     * The guard on baseContext makes any later call return at once, even when the first call's
     * hook failed, so a failed hook is not retried. On failure the fields and lifecycle callbacks
     * are never set up.
     */
    public void init(Application application) {
        if (baseContext != null) return;
        baseContext = application;
        if (!hookActivityWindowSession()) {

            return;
        }

        isHookSuccess = true;

        initSurfaceViewHookFields();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity is recorded, not only the tracked one.
                add2Queue(activity.toString() + "\n");
                Log.d(TAG, "onActivityCreated = " + activity.getClass().getName());


                if (isSurfaceViewHookEnable()) {
                    // Matched by simple class name; the newest matching activity becomes the
                    // tracked one and the callback list starts empty.
                    if (activity.getClass().getSimpleName().equals("FlutterHostFragmentActivity")) {
                        weakActivity = new WeakReference<>(activity);
                        callback2List.clear();
                    }
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed = " + activity.getClass().getName());
                // Identity comparison, so only destroying the tracked activity removes the
                // callbacks and stops tracking.
                if (weakActivity != null && weakActivity.get() == activity) {
                    Log.d(TAG, "window session hook, remove activity " + activity);
                    for (MyCallback2 myCallback2 : callback2List) {
                        myCallback2.removeSelf();
                    }
                    callback2List.clear();
                    weakActivity = null;
                }
            }
        });

    }

    /**
     * Receives the arguments of addToDisplay. The first is expected to be the window's client
     * object, whose class name ends in "$W" and whose mViewAncestor weak reference leads to the
     * ViewRootImpl; its mView is the decor view that is searched. Any window added while an
     * activity is tracked is examined, not only that activity's own. A cleared reference or
     * missing field throws and is only logged.
     */
    private void initSurfaceViewHook(Object[] objects) {
        if (objects == null || objects.length == 0) return;
        if (weakActivity == null || weakActivity.get() == null) return;


        try {
            Object oWindowManager_W = objects[0]; //WMS 层的实例
            if (!oWindowManager_W.getClass().getName().endsWith("$W")) return;
            Field mViewAncestorField = FieldUtils.getField(oWindowManager_W.getClass(), "mViewAncestor", true);
            WeakReference weakReference = (WeakReference) mViewAncestorField.get(oWindowManager_W);
            //ViewRootImpl 实例
            ViewParent oRealImpl = (ViewParent) weakReference.get();
            Field mView = FieldUtils.getField(oRealImpl.getClass(), "mView", true);


            //Window 的 DecorView 实例
            Object oDecorView = mView.get(oRealImpl);
            if (!(oDecorView instanceof ViewGroup)) return;
            ViewGroup decorView = (ViewGroup) oDecorView;

            //绑定SurfaceView 的监听
            Log.d(TAG, "impl of window = " + oRealImpl + ", decorView = " + decorView);
            SurfaceView surfaceView = dumpChildRecurse(decorView);
            if (surfaceView != null) {
                Log.d(TAG, "find out surface view = " + surfaceView);
                MyCallback2 myCallback2 = new MyCallback2();
                myCallback2.weakSurfaceView = new WeakReference<>(surfaceView);
                myCallback2.weakViewRootImpl = new WeakReference<>(oRealImpl);
                surfaceView.getHolder().addCallback(myCallback2);
                callback2List.add(myCallback2);
            }
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Only surfaceRedrawNeededAsync does any work; the other callbacks are empty.
     */
    private class MyCallback2 implements SurfaceHolder.Callback2 {
        WeakReference<SurfaceView> weakSurfaceView;
        WeakReference<ViewParent> weakViewRootImpl;

        /**
         * Does nothing once the SurfaceView has been collected.
         */
        public void removeSelf() {
            if (weakSurfaceView == null || weakSurfaceView.get() == null) return;
            SurfaceView surfaceView = weakSurfaceView.get();
            surfaceView.getHolder().removeCallback(this);
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {
        }

        @Override
        public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
            if (weakSurfaceView != null && weakSurfaceView.get() != null) {
                if (weakViewRootImpl != null && weakViewRootImpl.get() != null) {
                    forceAdjustInvalidData(weakSurfaceView.get(), weakViewRootImpl.get());
                }
            }

            // Signalled in every case right after the check; any correction runs later on the main
            // looper.
            drawingFinished.run();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }


    /**
     * Creates the report directory first, so it exists even when the hook fails. Returns true only
     * if the proxy was created and stored in the static field.
     */
    private Boolean hookActivityWindowSession() {

        boolean ret = false;
        try {

            queueLocalDir = new File(baseContext.getCacheDir(), "cytavel");
            if (!queueLocalDir.exists()) {
                queueLocalDir.mkdirs();
            }

            //1. 获取原始的 sWindowSession 对象
            Class<?> wmClazz = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowSession = wmClazz.getMethod("getWindowSession");
            // getWindowSession is static, so the class object passed as receiver is ignored by
            // reflection.
            Object oldSession = getWindowSession.invoke(wmClazz);
            // 2.修改 sWindowSession 对象
            Object windowProxyInstance = createWindwSessionProxy(oldSession);
            Field sWindowSession = FieldUtils.getField(wmClazz, "sWindowSession", true);
            // Only code that reads sWindowSession after this point sees the proxy; references
            // already copied elsewhere still point at the original session.
            sWindowSession.set(wmClazz, windowProxyInstance);
            ret = true;
            Log.d(TAG, "hookActivityWindowSession success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "hookActivityWindowSession failed");
        }

        return ret;
    }

    //创建WindowSession 代理类
    private Object createWindwSessionProxy(Object windowSession) {
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                windowSession.getClass().getInterfaces(),
                new WindowSesionProxy(windowSession));
    }

    /**
     * Wraps the original session: it records the two window-adding calls, then forwards every
     * call, including toString, equals and hashCode, to the target unchanged.
     */
    class WindowSesionProxy implements InvocationHandler {
        Object target;

        WindowSesionProxy(Object object) {
            this.target = object;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            if (method.getName().equals("addToDisplay") || method.getName().equals("addToDisplayAsUser")) {
                // Tracing errors are swallowed so they never stop the window from being added.
                try {
                    initSurfaceViewHook(args);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(method.getName());
                    stringBuilder.append("(");

                    for (Object object : args) {
                        stringBuilder.append(object);
                        stringBuilder.append(", ");
                    }

                    stringBuilder.append(")\n");

                    // Created only to capture the current stack and never thrown; it shows which
                    // code added the window.
                    Exception e = new Exception();

                    stringBuilder.append(getStackTraceString(e));

                    add2Queue(stringBuilder.toString());
                } catch (Exception e) {

                }
            }

            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * Writes one "Class.method(File:line)" per line; the top frame is the proxy handler's invoke,
     * so the code that added the window appears a few lines down.
     */
    private String getStackTraceString(Exception e) {
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement ste : stackTraceElements) {
            String className = ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")";
            sb.append(className);
            sb.append("\n");
        }
        return sb.toString();
    }
}
