/*
 * Holds one static DBFlow property per column of SearchHistoryInfo, for building typed queries,
 * and maps a raw column name back to its property. Names are matched exactly, so "Lat" does not
 * resolve, and any unknown name throws IllegalArgumentException.
 */
package com.cytavel.dbbundle.storage;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column properties for `search_his_info`, in the adapter's column order.
 */
public final class SearchHistoryColumns {
  public static final LongProperty id = new LongProperty(SearchHistoryInfo.class, "id");

  public static final Property<String> name = new Property<>(SearchHistoryInfo.class, "name");

  public static final Property<String> address = new Property<>(SearchHistoryInfo.class, "address");

  public static final Property<Double> lat = new Property<>(SearchHistoryInfo.class, "lat");

  public static final Property<Double> lng = new Property<>(SearchHistoryInfo.class, "lng");

  public static final Property<Boolean> isPark = new Property<>(SearchHistoryInfo.class, "isPark");

  public static final Property<String> parkGuid = new Property<>(SearchHistoryInfo.class, "parkGuid");

  /**
   * Builds a new array on each call, so a caller that changes it does not affect later calls.
   */
  public static final IProperty[] getAllProperties() {
    return new IProperty[]{id,name,address,lat,lng,isPark,parkGuid};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks and leaves an already quoted one alone. So
    // "lat" and "`lat`" both reach the "`lat`" case and return the same property.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": return id;
      case "`name`": return name;
      case "`address`": return address;
      case "`lat`": return lat;
      case "`lng`": return lng;
      case "`isPark`": return isPark;
      case "`parkGuid`": return parkGuid;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
