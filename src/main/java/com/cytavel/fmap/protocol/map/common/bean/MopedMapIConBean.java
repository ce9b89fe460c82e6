/*
 * Icon description read from JSON with unknown keys skipped, holding a path, byte values, a
 * resource id, pixel size and a local layout.
 */
package com.cytavel.fmap.protocol.map.common.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapIConBean {
    //图片路径，格式需要为png、jpeg、jpg、gif、webp
    public String path;
    //图标图片字节数据
    public List<Integer> imageByteList;
    //drawable或者mipmap资源id
    public int resId;
    //资源类型
    public int type;
    //icon宽度，单位px
    public int width;
    //icon高度，单位px
    public int height;
    public MopedMapLocalLayoutBean localLayout;
}
