/*
 * Serializes a message as one JSON object followed by a comma, so a log file is a comma-separated
 * run of objects with no enclosing brackets.
 */
package com.cytavel.component.logger.destination.file

import com.cytavel.component.logger.destination.LogFormatter
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import org.json.JSONObject

class JsonLogFormatter: LogFormatter {
    override fun format(model: LogMsgModel): String {
        val json = JSONObject()
        json.put("msg",model.msg)
        json.put("level",model.level)
        json.put("module",model.module)
        // The call stack is stored only for ERROR messages.
        if(model.level == LogLevel.ERROR)
        {
            json.put("callStack",model.callStack)
        }
        // Stored as epoch milliseconds; org.json drops a key whose value is null.
        json.put("date",model.date?.getTime())
        json.put("dateStr",model.dateStr)
        json.put("position",model.position)
        // The string template turns a null map into the text "null" rather than omitting the key.
        json.put("customDic","${model.customDic}")
        json.put("logFileVersion",1);

        json.put("platform", model.platform)

        return json.toString() + ","
    }
}
