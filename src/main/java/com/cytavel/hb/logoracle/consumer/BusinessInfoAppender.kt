/*
 * Stamps a BaseUbtEvent's business info with the _hb_log_oracle marker, merging any supplied
 * entries, and returns whatever putBusinessInfo or putAllBusinessInfo yields.
 */
package com.cytavel.hb.logoracle.consumer

import com.cytavel.hiubt.event.BaseUbtEvent

fun BaseUbtEvent.addFlag(map: Map<String, String>?): BaseUbtEvent = applyFlag(this, map)

/**
 * 写入 _hb_log_oracle 标记：无业务信息为 "1"，空业务信息为 "2"，否则合并后为 "1"
 */
private fun applyFlag(
    event: BaseUbtEvent,
    map: Map<String, String>?
): BaseUbtEvent {
    if (map == null) return event.putBusinessInfo("_hb_log_oracle", "1")
    if (map.isEmpty()) return event.putBusinessInfo("_hb_log_oracle", "2")
    // The copy leaves the caller's map untouched, and a supplied _hb_log_oracle entry is
    // overwritten with "1".
    val m = HashMap(map)
    m["_hb_log_oracle"] = "1"
    return event.putAllBusinessInfo(m)
}
