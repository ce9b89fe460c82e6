/*
 * Process-wide monitor that loads the native library, gives the native side a crash directory, and
 * turns native crash reports into NativeCrashInfo objects for the registered callbacks. init
 * creates the single instance once under a class lock. getInstance throws before init in strict
 * mode and otherwise returns an inert DUMMY. After a crash, native code calls nativeCrashCallback
 * with a JSON string; it reads the dump file, adds the Java stack and logcat, runs every callback,
 * and deletes the dump if any callback returns true.
 */
package com.cytavel.apm.nativemonitor;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Keep;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NativeCrashMonitor {
    private static final String TAG = "NativeCrashMonitor";
    private static final String DEFAULT_CRASH_FILE_DIR_NAME = "kylin_crash";

    /**
     * Public and mutable; it decides only what getInstance does before init has run.
     */
    public static boolean STRICT_MODE = true;
    /**
     * Built by the private constructor, so enable is false and no native setup happens;
     * nativeCrashCallback returns at once when getInstance yields it.
     */
    private static final NativeCrashMonitor DUMMY = new NativeCrashMonitor();
    private static ILogger logger = new DefaultLogger();
    /**
     * volatile so the unlocked null check in init and getInstance sees a fully built instance.
     */
    private static volatile NativeCrashMonitor sNativeCrashMonitor;
    /**
     * Copy-on-write lets callbacks be added or removed while nativeCrashCallback is iterating the
     * list.
     */
    private List<NativeCrashMonitorCallback> mNativeCrashMonitorCallbacks = new CopyOnWriteArrayList<>();
    boolean enable;
    boolean dumpLogcat = true;
    int dumpLogcatMaxLines = 200;
    boolean nativeDumpAllThreads = false;
    int nativeDumpAllThreadCountMax = 10;
    String nativeCrashSaveDir;

    private Context mContext;
    private NativeCrashMonitor() {

    }

    /**
     * A disabled config returns before any setting is copied, so the instance keeps the field
     * defaults and never loads the library. init still stores it, so getInstance returns this
     * instance rather than DUMMY.
     */
    public NativeCrashMonitor(Context context, NativeCrashMonitorConfig config) {

        if (!config.isEnable()) {
            return;
        }
        this.enable = config.isEnable();
        this.mContext = context;
        this.nativeCrashSaveDir = config.getNativeCrashSaveDir();
        this.dumpLogcat = config.isDumpLogcat();
        this.dumpLogcatMaxLines = config.getDumpLogcatMaxLines();
        this.nativeDumpAllThreads = config.isNativeDumpAllThreads();
        this.nativeDumpAllThreadCountMax = config.getNativeDumpAllThreadCountMax();
        // A null or empty directory falls back to <filesDir>/kylin_crash.
        if (nativeCrashSaveDir == null || nativeCrashSaveDir.length() == 0) {
            nativeCrashSaveDir = new File(context.getFilesDir(), DEFAULT_CRASH_FILE_DIR_NAME).getAbsolutePath();
        }
        File filePath = new File(nativeCrashSaveDir);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // Always true here, because disabled configs returned earlier. The library must be loaded
        // before the native initndk can be called.
        if (enable) {
            System.loadLibrary("diting_nativemonitor");
            initndk(nativeCrashSaveDir);
        }
    }

    @Keep
    public static NativeCrashMonitor getInstance() {

        if (sNativeCrashMonitor == null) {
            if (STRICT_MODE) {
                throw new RuntimeException("NativeCrashMonitor is uninitialized,please invoke \"init()\" method first");
            } else {
                return DUMMY;
            }
        }
        return sNativeCrashMonitor;

    }

    public static native void initndk(String nativeCrashSaveDir);

    public static native void testNativeCrash();

    @Keep
    public native static String getAbiInfo();

    @Keep
    public static native void stop();

    /**
     * The first check skips the lock once an instance exists; the second, inside the lock, stops
     * two racing threads from both constructing one. Later calls are ignored even when their
     * config differs.
     */
    public static void init(Context context, NativeCrashMonitorConfig config) {
        if (config == null) {
            throw new IllegalArgumentException(" NativeCrashMonitorConfig can not be null");
        }
        if (sNativeCrashMonitor != null) {
            logger.v(TAG, "init ignored because NativeCrashMonitor already initialized;");
            return;
        }

        if (sNativeCrashMonitor == null) {
            synchronized (NativeCrashMonitor.class) {
                if (sNativeCrashMonitor == null) {
                    sNativeCrashMonitor = new NativeCrashMonitor(context, config);
                }
            }
        }
    }

    public static void setStrictMode(boolean strictMode) {
        NativeCrashMonitor.STRICT_MODE = strictMode;
    }

    public void addNativeCrashMonitorCallback(NativeCrashMonitorCallback nativeCrashMonitorCallback) {
        mNativeCrashMonitorCallbacks.add(nativeCrashMonitorCallback);
    }

    public void removeaddNativeCrashMonitorCallback(NativeCrashMonitorCallback nativeCrashMonitorCallback) {
        mNativeCrashMonitorCallbacks.remove(nativeCrashMonitorCallback);
    }

    public List<NativeCrashMonitorCallback> getNativeCrashMonitorCallbacks() {
        return mNativeCrashMonitorCallbacks;
    }

    static ILogger getLogger() {
        return logger;
    }

    @Keep
    public static void nativeCrashCallback(String nativeCrashINfo) {
        logger.v("monitordev", "nativeCrashINfo is" + nativeCrashINfo);

        try {
            NativeCrashMonitor nativeCrashMonitor = NativeCrashMonitor.getInstance();
            if(nativeCrashMonitor==NativeCrashMonitor.DUMMY){
                return;
            }
            NativeCrashInfo nci = new NativeCrashInfo();
            JSONObject ob = new JSONObject(nativeCrashINfo);
            // optString returns "" rather than null for a missing key.
            String stack_dump_file_path = ob.optString("nativeStackTracePath");
            String crashThreadName = ob.optString("crashThreadName");
            String stack_dump = null;
            if (stack_dump_file_path != null) {
                stack_dump = NDKCrashUtils.readFileContentToString(stack_dump_file_path);
                nci.setNativeStackTrace(stack_dump);
            }
            // readFileContentToString returns null only when UTF-8 is unsupported; a missing file
            // yields "" and processing continues.
            if (stack_dump == null) {
                return;
            }
            Thread crashThread = NDKCrashUtils.getThreadByName(crashThreadName);
            if (crashThread == null) {//返回主线程堆栈
                crashThread = Looper.getMainLooper().getThread();
            }
            // The Java stack is capped at 100 frames, while getJavaThreadStackTrace uses the
            // 50-frame default.
            nci.setJavaStackTrace(NDKCrashUtils.getThreadStackTrace(crashThread, 100));
            // Reads up to dumpLogcatMaxLines of logcat only when dumpLogcat is enabled.
            if (nativeCrashMonitor.dumpLogcat) {
                nci.setLog(NDKCrashUtils.getLogcatText(nativeCrashMonitor.dumpLogcatMaxLines, "I"));
            }
            nci.setSigCode(ob.optInt("si_code"));
            nci.setSigno(ob.optInt("signo"));
            List<NativeCrashMonitorCallback> callbacks = NativeCrashMonitor.getInstance().getNativeCrashMonitorCallbacks();
            // every callback is invoked; the dump file is deleted if any of them handled it
            boolean delete = false;
            for(NativeCrashMonitorCallback callback:callbacks){
                // onCrashCatch sits on the left of || so it still runs after delete is already
                // true; swapping the operands would skip every callback after the first that
                // returns true.
                delete = callback.onCrashCatch(nci)||delete;
            }
            if(delete){
                NDKCrashUtils.deleteFile(stack_dump_file_path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * A null name gives null; an empty name matches no thread and falls back to the main thread.
     */
    @Keep
    public static String getJavaThreadStackTrace(String threadName){
        if(threadName==null){
            return null;
        }
        Thread crashThread = NDKCrashUtils.getThreadByName(threadName);
        if (crashThread == null) {//返回主线程堆栈
            crashThread = Looper.getMainLooper().getThread();
        }
        return NDKCrashUtils.getThreadStackTrace(crashThread);
    }


}
