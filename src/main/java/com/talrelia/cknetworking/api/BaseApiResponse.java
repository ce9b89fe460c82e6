/*
 * Generic reply envelope with a numeric code, a message and a typed payload; unknown JSON fields
 * are skipped.
 */
package com.talrelia.cknetworking.api;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseApiResponse<T> {

  /**
   * 响应码
   **/
  private int code;

  /**
   * 真实响应内容
   **/
  private T data;

  /**
   * 响应消息
   **/
  private String msg;
}
