/*
 * Holds one shared DBFlow property per search_his column. SearchHisAdapter returns these for its
 * column list and its name lookup, and uses them for the id condition. The array order equals the
 * column order of the compiled insert, with id first and distance last.
 */
package com.cytavel.dbbundle.model.poi;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column properties for `search_his`, in the adapter's column order.
 */
public final class PoiRecordProperties {
  public static final LongProperty id = new LongProperty(PoiRecord.class, "id");
  public static final Property<String> name = new Property<>(PoiRecord.class, "name");
  public static final Property<String> address = new Property<>(PoiRecord.class, "address");
  /**
   * Typed Double for the REAL lat and lng columns, while id and updateTime use LongProperty and
   * distance uses IntProperty.
   */
  public static final Property<Double> lat = new Property<>(PoiRecord.class, "lat");
  public static final Property<Double> lng = new Property<>(PoiRecord.class, "lng");
  public static final Property<String> adCode = new Property<>(PoiRecord.class, "adCode");
  public static final Property<String> cityCode = new Property<>(PoiRecord.class, "cityCode");
  public static final Property<String> cityName = new Property<>(PoiRecord.class, "cityName");
  public static final Property<String> poiId = new Property<>(PoiRecord.class, "poiId");
  public static final LongProperty updateTime = new LongProperty(PoiRecord.class, "updateTime");
  public static final Property<String> userId = new Property<>(PoiRecord.class, "userId");
  public static final Property<String> type = new Property<>(PoiRecord.class, "type");
  public static final Property<String> adName = new Property<>(PoiRecord.class, "adName");
  public static final IntProperty distance = new IntProperty(PoiRecord.class, "distance");

  public static IProperty[] getAllProperties() {
    // Built fresh on each call. Keep it in step with getCompiledStatementQuery and the bind order
    // if a column is added.
    return new IProperty[]{id,name,address,lat,lng,adCode,cityCode,cityName,poiId,updateTime,userId,type,adName,distance};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded adds backquotes to a bare name, so "cityName" and "`cityName`" both resolve.
    // Matching is case-sensitive, so "cityname" throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": return id;
      case "`name`": return name;
      case "`address`": return address;
      case "`lat`": return lat;
      case "`lng`": return lng;
      case "`adCode`": return adCode;
      case "`cityCode`": return cityCode;
      case "`cityName`": return cityName;
      case "`poiId`": return poiId;
      case "`updateTime`": return updateTime;
      case "`userId`": return userId;
      case "`type`": return type;
      case "`adName`": return adName;
      case "`distance`": return distance;
      default:
        // Any name outside the fourteen columns fails with an exception instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
