package com.cytavel.fmap.protocol.map.common.bean;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 本地自定义布局
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapLocalLayoutBean {
    /**
     * 本地布局名
     */
    public String resId;
    /**
     * 各个控件参数
     */
    public Map<String,Object> paramsJson;
}
