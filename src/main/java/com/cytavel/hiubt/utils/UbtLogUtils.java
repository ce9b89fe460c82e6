/*
 * Renders protobuf log records as readable text for debug output. formatModel copies a
 * LoggerModel's header fields into a HashMap and, when its payload unpacks as a TrackModel, nests
 * that model's fields under "info". printUploadLog parses a serialized DataRequest, such as the
 * bytes UploadDataEncoder produces, and logs each record through formatModel.
 */
package com.cytavel.hiubt.utils;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.cytavel.android.component.logger.core.LoggerManager;
import com.cytavel.hiubt.proto.JYUbtPb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UbtLogUtils {
    public static String formatModel(JYUbtPb.LoggerModel loggerModel) {
        // Because this is a HashMap, keys in the output string do not follow insertion order.
        HashMap<Object, Object> formattedModel = new HashMap<>();
        formattedModel.put("logerType", loggerModel.getLogerType());
        formattedModel.put("logid", loggerModel.getLogid());
        formattedModel.put("baseparams", loggerModel.getBaseparamsMap());

        // Seconds and nanos are joined without padding: 5 seconds and 7000 nanos give "5.7000".
        formattedModel.put("timestamp", loggerModel.getTimestamp().getSeconds() + "." + loggerModel.getTimestamp().getNanos());

        try {
            // unpack throws when the payload is not a TrackModel; the error is then logged and the
            // record is printed without "info".
            JYUbtPb.TrackModel trackModel = loggerModel.getInfo().unpack(JYUbtPb.TrackModel.class);
            Map<Object, Object> trackModelMap = new HashMap<Object, Object>();
            trackModelMap.put("sessionId", trackModel.getSessionId());
            trackModelMap.put("sequenceId", trackModel.getSequenceId());
            trackModelMap.put("eventId", trackModel.getEventId());
            trackModelMap.put("detailProperties", trackModel.getDetailPropertiesMap());
            trackModelMap.put("businessInfo", trackModel.getBusinessInfoMap());
            trackModelMap.put("extraProperties", trackModel.getExtraPropertiesMap());
            trackModelMap.put("ptm", trackModel.getPtmMap());
            trackModelMap.put("utm", trackModel.getUtmMap());
            formattedModel.put("info", trackModelMap);
        } catch (InvalidProtocolBufferException e) {
            Log.e("HiUBT", "loggerModel as String error , cause by" + e.getMessage());
            e.printStackTrace();
        }
        return formattedModel.toString();
    }

    public static void printUploadLog(byte[] logDatas) {
        try {
            // Each record is logged separately under the UBTLog_UPLOAD tag; unparsable input only
            // prints a stack trace.
            JYUbtPb.DataRequest dataRequest = JYUbtPb.DataRequest.parseFrom(logDatas);
            List<JYUbtPb.LoggerModel> list = dataRequest.getInfoList();
            for (int i = 0; i < list.size(); i++) {
                String logInfo = UbtLogUtils.formatModel(list.get(i));
                LoggerManager.d("UBTLog_UPLOAD", logInfo);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
