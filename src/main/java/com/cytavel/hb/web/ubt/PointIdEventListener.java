/*
 * Single-method callback that receives an event id, a point id and a map of string parameters.
 */
package com.cytavel.hb.web.ubt;

import java.util.HashMap;

/**
 * 上报监听回调，上报完PointId 回调
 */
public interface PointIdEventListener {

    void onPointIdEvent(String eventID, String pointId, HashMap<String, String> params);

}
