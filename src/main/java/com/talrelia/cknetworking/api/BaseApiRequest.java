/*
 * Abstract base for API requests that carry an action name, its version and a system tag. Each
 * subclass fixes the response type and returns its class, so callers can deserialize the reply.
 */
package com.talrelia.cknetworking.api;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseApiRequest<Response extends BaseApiResponse> {

  /**
   * 要请求的action
   **/
  private String action;

  /**
   * 请求action对应的版本
   **/
  private String version;

  /**
   * 系统tag
   **/
  private String __sysTag;

  @JsonIgnore
  public abstract Class<Response> getResponseClass();

  protected BaseApiRequest(String action) {
    this.action = action;
  }
}
