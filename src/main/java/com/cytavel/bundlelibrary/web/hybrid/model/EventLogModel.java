/*
 * Event id and optional string parameters that sendEventLog parses from a page request.
 */
package com.cytavel.bundlelibrary.web.hybrid.model;

import java.util.HashMap;

/**
 * 通用输入新增日志Model
 */

public class EventLogModel {
    public String eventId;
    public HashMap<String, String> eventParams;
}
