/*
 * Plain holder pairing a cover's type string with its coordinate array; the setters store values
 * as given, so either field may be null.
 */
package com.cytavel.mapbundle.cover.data;

/**
 * 覆盖物信息：类型与坐标数据
 */
public class CoverData {
    //覆盖物类型，参考 CoverType
    private String type;
    private PositionData[] positions;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PositionData[] getPositions() {
        return positions;
    }

    public void setPositions(PositionData[] positions) {
        this.positions = positions;
    }
}
