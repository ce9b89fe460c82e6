/*
 * Declares typed DBFlow column properties for the seven columns of hitch_location_report. The
 * adapter uses them as ContentValues keys, to build the id-equality clause and to list the table's
 * columns. findColumn resolves a column name to its property after backtick-quoting it, and
 * propertyConverter gives content providers that same lookup.
 */
package com.cytavel.dbbundle.hitchlocation;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class HitchLocationReportProperties {
  public static final BaseContentProvider.PropertyConverter propertyConverter = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return findColumn(name);
    }
  };

  /**
   * Used by the adapter's primary condition clause, which compares this column with the model's
   * id.
   */
  public static final LongProperty idColumn = new LongProperty(HitchLocationReport.class, "id");

  public static final Property<String> latColumn = new Property<>(HitchLocationReport.class, "lat");

  public static final Property<String> lonColumn = new Property<>(HitchLocationReport.class, "lon");

  public static final Property<String> paxJourneyGuidColumn = new Property<>(HitchLocationReport.class, "paxJourneyGuid");

  public static final IntProperty pointTypeColumn = new IntProperty(HitchLocationReport.class, "pointType");

  public static final LongProperty gpsTimeStampColumn = new LongProperty(HitchLocationReport.class, "gpsTimeStamp");

  public static final IntProperty productTypeColumn = new IntProperty(HitchLocationReport.class, "productType");

  /**
   * Returns a new array on each call, in the same column order as the table's creation query.
   */
  public static final IProperty[] allColumns() {
    return new IProperty[] {
      idColumn,latColumn,lonColumn,paxJourneyGuidColumn,pointTypeColumn,gpsTimeStampColumn,productTypeColumn	};
  }

  public static BaseProperty findColumn(String columnName) {
    // Quoting first lets both a bare name such as lat and the quoted `lat` match the same case.
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":return idColumn;
      case "`lat`":return latColumn;
      case "`lon`":return lonColumn;
      case "`paxJourneyGuid`":return paxJourneyGuidColumn;
      case "`pointType`":return pointTypeColumn;
      case "`gpsTimeStamp`":return gpsTimeStampColumn;
      case "`productType`":return productTypeColumn;
      // Names are matched exactly and case-sensitively, so a different spelling such as pointtype
      // throws.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
