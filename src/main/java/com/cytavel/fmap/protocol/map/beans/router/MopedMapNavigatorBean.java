/*
 * Navigation request between two map points, read from JSON with unknown keys skipped.
 */
package com.cytavel.fmap.protocol.map.beans.router;

import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapNavigatorBean {
    public MopedMapPointBean startPoint;
    public MopedMapPointBean endPoint;
    public int naviType;//0表示实时导航  1表示模拟导航
    public String businessIdentifier;//调用方唯一标志
    public int businessType;//0: 默认方案 其他: 自定义方案

    /**
     * Only checks that both points exist; naviType and the business fields are not validated.
     */
    public boolean isLegal() {
        if (startPoint == null || endPoint == null) {
            return false;
        }
        return true;
    }
}
