/*
 * Declares DBFlow properties for the time and data columns of redpacket_history and maps a column
 * name back to one of them.
 */
package com.cytavel.dbbundle.storage;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class RedPacketHistoryColumns {
  /**
   * Exposes the same name lookup to content-provider code.
   */
  public static final BaseContentProvider.PropertyConverter propertyConverter = new BaseContentProvider.PropertyConverter() {

    @Override
    public IProperty fromName(String path) {
      return getProperty(path);
    }
  };

  /**
   * Typed as long to match the INTEGER key column that the adapter compares with eq.
   */
  public static final LongProperty time = new LongProperty(RedPacketHistory.class, "time");

  public static final Property<String> data = new Property<String>(RedPacketHistory.class, "data");

  public static final IProperty[] getAllProperties() {
    return new IProperty[]{time,data};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first means time and its backticked form both resolve; any other name, such as Time,
    // throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
    case "`time`": {
      return time;
    }
    case "`data`": {
      return data;
    }
    default: {
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
    }
  }
}
