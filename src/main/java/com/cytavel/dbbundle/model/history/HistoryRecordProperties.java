/*
 * Builds one shared DBFlow property per HistoryRecord field, for use in query conditions and
 * ordering on that table. getAllProperties returns them in field order.
 */
package com.cytavel.dbbundle.model.history;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column properties for `history_record`.
 */
public final class HistoryRecordProperties {
  public static final LongProperty id = new LongProperty(HistoryRecord.class, "id");
  public static final Property<String> recordKey = new Property<>(HistoryRecord.class, "recordKey");
  public static final Property<String> groupKey = new Property<>(HistoryRecord.class, "groupKey");
  public static final Property<String> historyType = new Property<>(HistoryRecord.class, "historyType");
  public static final Property<String> content = new Property<>(HistoryRecord.class, "content");
  public static final LongProperty updateTime = new LongProperty(HistoryRecord.class, "updateTime");

  public static IProperty[] getAllProperties() {
    // A new array is built on each call, so a caller may change it without touching the shared
    // properties.
    return new IProperty[]{id,recordKey,groupKey,historyType,content,updateTime};
  }
}
