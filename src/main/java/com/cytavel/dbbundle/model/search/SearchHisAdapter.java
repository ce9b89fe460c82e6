/*
 * Maps PoiRecord's public fields to the fourteen search_his columns, with id as an autoincrement
 * key that SQLite assigns. There are two write paths. The insert query leaves id out and binds
 * thirteen values, after which updateAutoIncrement stores the new id in the model. The compiled
 * statement and the content values carry id first. Reads copy each column back field by field.
 * exists() and the primary clause both rely on id, so a model must have been inserted or loaded
 * before it can be matched.
 */
package com.cytavel.dbbundle.model.search;

import android.content.ContentValues;
import android.database.Cursor;

import com.cytavel.dbbundle.model.poi.PoiRecord;
import com.cytavel.dbbundle.model.poi.PoiRecordProperties;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Maps PoiRecord to `search_his`, keyed by the autoincrement id.
 */
public final class SearchHisAdapter extends ModelAdapter<PoiRecord> {
  public SearchHisAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<PoiRecord> getModelClass() {
    return PoiRecord.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return PoiRecordProperties.getAllProperties();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return PoiRecordProperties.getProperty(columnName);
  }

  @Override
  public final void updateAutoIncrement(PoiRecord model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(PoiRecord model) {
    // Returns 0 for a record never inserted, which exists() reads as not stored.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PoiRecord model) {
    // id is left out so the database assigns it. Every nullable text or boxed field is written as
    // an explicit NULL when null, while lat, lng and distance always carry their primitive values.
    if (model.name != null) { values.put("name", model.name); } else { values.putNull("name"); }
    if (model.address != null) { values.put("address", model.address); } else { values.putNull("address"); }
    values.put("lat", model.lat);
    values.put("lng", model.lng);
    if (model.adCode != null) { values.put("adCode", model.adCode); } else { values.putNull("adCode"); }
    if (model.cityCode != null) { values.put("cityCode", model.cityCode); } else { values.putNull("cityCode"); }
    if (model.cityName != null) { values.put("cityName", model.cityName); } else { values.putNull("cityName"); }
    if (model.poiId != null) { values.put("poiId", model.poiId); } else { values.putNull("poiId"); }
    if (model.updateTime != null) { values.put("updateTime", model.updateTime); } else { values.putNull("updateTime"); }
    if (model.userId != null) { values.put("userId", model.userId); } else { values.putNull("userId"); }
    if (model.type != null) { values.put("type", model.type); } else { values.putNull("type"); }
    if (model.adName != null) { values.put("adName", model.adName); } else { values.putNull("adName"); }
    values.put("distance", model.distance);
  }

  @Override
  public final void bindToContentValues(ContentValues values, PoiRecord model) {
    // id is put ahead of the shared thirteen values, so these content values also include the
    // row's key.
    values.put("id", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PoiRecord model, int start) {
    // Placeholder n plus start takes the n-th insert column. With start 0, name binds to 1 and
    // distance to 13, matching the thirteen placeholders of getInsertStatementQuery.
    if (model.name != null) { statement.bindString(start + 1, model.name); } else { statement.bindNull(start + 1); }
    if (model.address != null) { statement.bindString(start + 2, model.address); } else { statement.bindNull(start + 2); }
    statement.bindDouble(start + 3, model.lat);
    statement.bindDouble(start + 4, model.lng);
    if (model.adCode != null) { statement.bindString(start + 5, model.adCode); } else { statement.bindNull(start + 5); }
    if (model.cityCode != null) { statement.bindString(start + 6, model.cityCode); } else { statement.bindNull(start + 6); }
    if (model.cityName != null) { statement.bindString(start + 7, model.cityName); } else { statement.bindNull(start + 7); }
    if (model.poiId != null) { statement.bindString(start + 8, model.poiId); } else { statement.bindNull(start + 8); }
    // The null check guards the unboxing of updateTime, so a null time binds NULL instead of
    // throwing.
    if (model.updateTime != null) { statement.bindLong(start + 9, model.updateTime); } else { statement.bindNull(start + 9); }
    if (model.userId != null) { statement.bindString(start + 10, model.userId); } else { statement.bindNull(start + 10); }
    if (model.type != null) { statement.bindString(start + 11, model.type); } else { statement.bindNull(start + 11); }
    if (model.adName != null) { statement.bindString(start + 12, model.adName); } else { statement.bindNull(start + 12); }
    statement.bindLong(start + 13, model.distance);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, PoiRecord model) {
    // id takes placeholder 1 and the rest shift by one, so name binds to 2 and distance to 14.
    // This matches the fourteen placeholders of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, PoiRecord model) {
    int index;
    // A column missing from the cursor (index -1) or holding NULL resets the field: 0 for id, lat,
    // lng and distance, and null for the text fields and updateTime. A projection without some
    // columns therefore resets those fields on the model.
    index = cursor.getColumnIndex("id");
    model.id = index != -1 && !cursor.isNull(index) ? cursor.getLong(index) : 0L;
    index = cursor.getColumnIndex("name");
    model.name = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("address");
    model.address = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("lat");
    model.lat = index != -1 && !cursor.isNull(index) ? cursor.getDouble(index) : 0D;
    index = cursor.getColumnIndex("lng");
    model.lng = index != -1 && !cursor.isNull(index) ? cursor.getDouble(index) : 0D;
    index = cursor.getColumnIndex("adCode");
    model.adCode = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("cityCode");
    model.cityCode = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("cityName");
    model.cityName = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("poiId");
    model.poiId = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("updateTime");
    // updateTime stays null here rather than 0, which keeps an unset time distinct from time 0.
    model.updateTime = index != -1 && !cursor.isNull(index) ? cursor.getLong(index) : null;
    index = cursor.getColumnIndex("userId");
    model.userId = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("type");
    model.type = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("adName");
    model.adName = index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null;
    index = cursor.getColumnIndex("distance");
    model.distance = index != -1 && !cursor.isNull(index) ? cursor.getInt(index) : 0;
  }

  @Override
  public final boolean exists(PoiRecord model, DatabaseWrapper wrapper) {
    // The id check short-circuits, so an unsaved record with id 0 or below is reported absent
    // without running the count query.
    return model.id > 0 && new Select(Method.count()).from(PoiRecord.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(PoiRecord model) {
    // Matches on id alone; other fields such as userId play no part in identity.
    return ConditionGroup.clause().and(PoiRecordProperties.id.eq(model.id));
  }

  @Override
  public final PoiRecord newInstance() {
    return new PoiRecord();
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists id explicitly, in the same order as PoiRecordProperties.getAllProperties and
    // bindToStatement.
    return "INSERT INTO `search_his`(`id`,`name`,`address`,`lat`,`lng`,`adCode`,`cityCode`,`cityName`,`poiId`,`updateTime`,`userId`,`type`,`adName`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. IF NOT EXISTS leaves an
    // existing table and its rows untouched.
    return "CREATE TABLE IF NOT EXISTS `search_his`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`address` TEXT,`lat` REAL,`lng` REAL,`adCode` TEXT,`cityCode` TEXT,`cityName` TEXT,`poiId` TEXT,`updateTime` INTEGER,`userId` TEXT,`type` TEXT,`adName` TEXT,`distance` INTEGER);";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits id so the autoincrement key is generated. The column order here must match
    // bindToInsertStatement.
    return "INSERT INTO `search_his`(`name`,`address`,`lat`,`lng`,`adCode`,`cityCode`,`cityName`,`poiId`,`updateTime`,`userId`,`type`,`adName`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`search_his`";
  }
}
