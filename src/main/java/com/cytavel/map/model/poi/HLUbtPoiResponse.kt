/*
 * Carries a response status, time and message, defaulting to zero or empty.
 */
package com.cytavel.map.model.poi

data class HLUbtPoiResponse(
  /**
   * 返回状态
   */
  var responseCode: Int = 0,
  /**
   * 响应时间
   */
  var rt: Long = 0,
  /**
   * 响应消息
   */
  var responseMsg: String = ""
)
