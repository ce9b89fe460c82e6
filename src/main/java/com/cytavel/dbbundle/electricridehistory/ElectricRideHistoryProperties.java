/*
 * Declares the DBFlow column properties for the ElectricRideHistory table: a long time column and
 * a string data column. findColumn maps a column name to its property, and propertyConverter hands
 * content providers that same lookup.
 */
package com.cytavel.dbbundle.electricridehistory;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class ElectricRideHistoryProperties {
  public static final BaseContentProvider.PropertyConverter propertyConverter = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return findColumn(name);
    }
  };

  public static final LongProperty timeColumn = new LongProperty(ElectricRideHistory.class, "time");

  public static final Property<String> dataColumn = new Property<>(ElectricRideHistory.class, "data");

  /**
   * Builds a new array on each call, with time before data.
   */
  public static final IProperty[] allColumns() {
    return new IProperty[] {
      timeColumn,dataColumn	};
  }

  public static BaseProperty findColumn(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both time and `time` reach the same case.
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`time`":return timeColumn;
      case "`data`":return dataColumn;
      // Any other name, including a column from another table, throws rather than returning null.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
