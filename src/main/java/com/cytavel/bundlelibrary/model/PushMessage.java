/*
 * Generic push payload with a business-type code, typed data and an extension string; Jackson
 * ignores unknown fields.
 */
package com.cytavel.bundlelibrary.model;

import lombok.Data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class PushMessage<T> {

    /**
     * 业务类型
     */
    private int code;

    /**
     * 消息数据
     */
    private T data;

    /**
     * 扩展字段
     */
    private String content;
}
