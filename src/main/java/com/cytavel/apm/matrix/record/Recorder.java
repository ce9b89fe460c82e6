/*
 * Declares the sink that the monitoring code hands each kind of collected record to. Records cover
 * memory, crash, network, layout, frame-rate, startup, ANR, slow-method and custom data, and
 * arrive as raw strings, JSON objects, bean objects or a protobuf builder. How and where each
 * record is stored is left to the implementations.
 */
package com.cytavel.apm.matrix.record;

import com.cytavel.apm.matrix.bean.HBLayerInfo;
import com.cytavel.apm.matrix.bean.NetMonitorBean;
import com.cytavel.apm.matrix.crash.APMException;
import com.cytavel.apm.matrix.crash.CatchException;
import com.cytavel.apm.nativemonitor.NativeCrashInfo;
import com.cytavel.apm.proto.Model;

import java.util.Map;

import org.json.JSONObject;

public interface Recorder {

    void saveOOM(String oomInfo);

    void saveCatchException(CatchException exception);

    void saveHBNet(NetMonitorBean netBean);

    void saveLayerInfo(HBLayerInfo layerInfo);

    void saveCustomLog(Map<String, String> customLog);

    void saveFPS(String pageName, Double fps, String detail);

    /**
     * Takes a builder rather than a built message, so an implementation can still set fields
     * before building it.
     */
    void saveManualLaunchInfo(Model.StartupModel.Builder startupBuilder);

    void saveNetDiagnose(String target, String result, String detail);

    void saveException(APMException exception);

    void saveEvilMethod(JSONObject evilMethod);

    void saveANR(JSONObject anrInfo);

    void saveStartup(JSONObject startupInfo, boolean isColdStart);

    void saveNativeCrash(NativeCrashInfo crashInfo);
}
