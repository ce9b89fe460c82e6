/*
 * Process-wide facade that forwards each metric or crash event to a single Recorder chosen at init
 * time. A lazily loaded holder class provides the one shared instance without explicit locking.
 * init must run before any save call, because every save method dereferences the recorder field
 * directly and that field stays null until then. Calling init again replaces the recorder, so
 * later events go to the new one.
 */
package com.cytavel.apm.matrix.record;

import android.content.Context;

import com.cytavel.apm.matrix.bean.APMGlobalInfoConfig;
import com.cytavel.apm.matrix.bean.HBLayerInfo;
import com.cytavel.apm.matrix.bean.NetMonitorBean;
import com.cytavel.apm.matrix.crash.APMException;
import com.cytavel.apm.matrix.crash.CatchException;
import com.cytavel.apm.nativemonitor.NativeCrashInfo;
import com.cytavel.apm.proto.Model;

import java.util.Map;

import org.json.JSONObject;

public final class APMEventRecorder {

    private Recorder recorder;

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder class, and it runs that
     * class initialisation only once, even under concurrent calls.
     */
    private static final class SINGLETON {
        private static final APMEventRecorder INSTANCE = new APMEventRecorder();
    }

    private APMEventRecorder() {
    }

    public static APMEventRecorder getInstance() {
        return SINGLETON.INSTANCE;
    }

    /**
     * Defaults to the main-process variant.
     */
    public void init(Context context, APMGlobalInfoConfig config) {
        init(context, config, true);
    }

    /**
     * Always builds an HLogRecorder, which reads the config and screen size and starts a
     * background fetch of flow-limit rules.
     */
    public void init(Context context, APMGlobalInfoConfig config, boolean isMainProcess) {
        recorder = new HLogRecorder(context, config, isMainProcess);
    }

    public void saveFPS(String fps, Double highestLevelCount, String fpsData) {
        recorder.saveFPS(fps, highestLevelCount, fpsData);
    }

    public void saveException(APMException apmException) {
        recorder.saveException(apmException);
    }

    public void saveNativeException(NativeCrashInfo info) {
        recorder.saveNativeCrash(info);
    }

    public void saveCatchException(CatchException catchException) {
        recorder.saveCatchException(catchException);
    }

    public void saveStartup(JSONObject startupModel, boolean isEnd) {
        recorder.saveStartup(startupModel, isEnd);
    }

    public void saveManualLaunchInfo(Model.StartupModel.Builder startupModel) {
        recorder.saveManualLaunchInfo(startupModel);
    }

    public void saveEvilMethod(JSONObject evilMethodModel) {
        recorder.saveEvilMethod(evilMethodModel);
    }

    public void saveANR(JSONObject anrModel) {
        recorder.saveANR(anrModel);
    }

    public void saveHBNet(NetMonitorBean hbNetInfo) {
        recorder.saveHBNet(hbNetInfo);
    }

    public void saveLayerInfo(HBLayerInfo hbLayerInfo) {
        recorder.saveLayerInfo(hbLayerInfo);
    }

    public void saveNetDiagnose(String operationId, String action, String result) {
        recorder.saveNetDiagnose(operationId, action, result);
    }

    /**
     * The map goes on to HLogRecorder, which may sample it out by its eventName before writing.
     */
    public void saveCustomLog(Map<String, String> map) {
        recorder.saveCustomLog(map);
    }

    public void saveOOM(String oomStackTrace) {
        recorder.saveOOM(oomStackTrace);
    }
}
