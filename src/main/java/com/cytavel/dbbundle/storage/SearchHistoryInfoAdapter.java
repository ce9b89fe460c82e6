/*
 * Maps SearchHistoryInfo objects to the search_his_info table, whose id column is an AUTOINCREMENT
 * primary key. Inserts leave id out, both in ContentValues (writeValues) and in the six-slot
 * insert statement, so SQLite picks the id, which the library passes back through
 * updateAutoIncrement. Full writes and the seven-slot compiled statement put id first and the
 * other columns after it. Reads go through readFromCursor, and exists uses the id to decide
 * whether a model is already stored.
 */
package com.cytavel.dbbundle.storage;

import android.content.ContentValues;
import android.database.Cursor;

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

public final class SearchHistoryInfoAdapter extends ModelAdapter<SearchHistoryInfo> {
  /**
   * Only the database definition reaches the base adapter; holder is unused.
   */
  public SearchHistoryInfoAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SearchHistoryInfo> getModelClass() {
    return SearchHistoryInfo.class;
  }

  /**
   * Copies a generated id back onto the model as a long, so later updates and exists checks use
   * it.
   */
  public final void assignAutoId(SearchHistoryInfo model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final void updateAutoIncrement(SearchHistoryInfo model, Number id) {
    assignAutoId(model, id);
  }

  /**
   * Returns the model's id boxed as a Number; 0 means no id has been assigned yet.
   */
  public final Number readAutoId(SearchHistoryInfo model) {
    return model.id;
  }

  @Override
  public final Number getAutoIncrementingId(SearchHistoryInfo model) {
    return readAutoId(model);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return SearchHistoryColumns.getAllProperties();
  }

  /**
   * Writes every column except id, in the same order as the insert query; isPark is stored as 1 or
   * 0, and null strings become explicit NULL values.
   */
  public final void writeValues(ContentValues values, SearchHistoryInfo model) {
    if (model.name != null) { values.put(SearchHistoryColumns.name.getCursorKey(),model.name); } else {values.putNull(SearchHistoryColumns.name.getCursorKey());}
    if (model.address != null) { values.put(SearchHistoryColumns.address.getCursorKey(),model.address); } else {values.putNull(SearchHistoryColumns.address.getCursorKey());}
    values.put(SearchHistoryColumns.lat.getCursorKey(),model.lat);
    values.put(SearchHistoryColumns.lng.getCursorKey(),model.lng);
    values.put(SearchHistoryColumns.isPark.getCursorKey(),model.isPark ? 1 : 0);
    if (model.parkGuid != null) { values.put(SearchHistoryColumns.parkGuid.getCursorKey(),model.parkGuid); } else {values.putNull(SearchHistoryColumns.parkGuid.getCursorKey());}
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SearchHistoryInfo model) {
    writeValues(values, model);
  }

  /**
   * Full writes add id in front of the insert values, so the row can be matched and updated by id.
   */
  public final void writeAllValues(ContentValues values, SearchHistoryInfo model) {
    values.put(SearchHistoryColumns.id.getCursorKey(),model.id);
    writeValues(values, model);
  }

  @Override
  public final void bindToContentValues(ContentValues values, SearchHistoryInfo model) {
    writeAllValues(values, model);
  }

  /**
   * Binds only the six non-id columns: with startIndex 0 they fill slots 1 to 6 of the insert
   * query, and with startIndex 1 they fill slots 2 to 7 after id; isPark is bound as 1L or 0L.
   */
  public final void bindStatementAt(DatabaseStatement statement, SearchHistoryInfo model, int startIndex) {
    if (model.name != null) { statement.bindString(startIndex + 1, model.name); } else {statement.bindNull(startIndex + 1);}
    if (model.address != null) { statement.bindString(startIndex + 2, model.address); } else {statement.bindNull(startIndex + 2);}
    statement.bindDouble(startIndex + 3, model.lat);
    statement.bindDouble(startIndex + 4, model.lng);
    statement.bindLong(startIndex + 5,model.isPark ? 1L : 0L);
    if (model.parkGuid != null) { statement.bindString(startIndex + 6, model.parkGuid); } else {statement.bindNull(startIndex + 6);}
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SearchHistoryInfo model,
      int start) {
    bindStatementAt(statement, model, start);
  }

  public final void bindStatement(DatabaseStatement statement, SearchHistoryInfo model) {
	  // id takes the first slot, the other columns follow it
	  statement.bindLong(1, model.id);
    bindStatementAt(statement, model, 1);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SearchHistoryInfo model) {
	bindStatement(statement, model);
  }

  /**
   * isPark is true only when the stored integer equals 1, so a stored 2 reads as false; missing or
   * NULL columns reset their field to null, 0 or false.
   */
  public final void readFromCursor(Cursor cursor, SearchHistoryInfo model) {
	int index = cursor.getColumnIndex("id");
	if (index != -1 && !cursor.isNull(index)) { model.id = cursor.getLong(index); } else {model.id = 0L;}
	index = cursor.getColumnIndex("name");
	if (index != -1 && !cursor.isNull(index)) { model.name = cursor.getString(index); } else {model.name = null;}
	index = cursor.getColumnIndex("address");
	if (index != -1 && !cursor.isNull(index)) { model.address = cursor.getString(index); } else {model.address = null;}
	index = cursor.getColumnIndex("lat");
	if (index != -1 && !cursor.isNull(index)) { model.lat = cursor.getDouble(index); } else {model.lat = 0D;}
	index = cursor.getColumnIndex("lng");
	if (index != -1 && !cursor.isNull(index)) { model.lng = cursor.getDouble(index); } else {model.lng = 0D;}
	index = cursor.getColumnIndex("isPark");
	if (index != -1 && !cursor.isNull(index)) { model.isPark = cursor.getInt(index) == 1; } else {model.isPark = false;}
	index = cursor.getColumnIndex("parkGuid");
	if (index != -1 && !cursor.isNull(index)) { model.parkGuid = cursor.getString(index); } else {model.parkGuid = null;}
  }

  @Override
  public final void loadFromCursor(Cursor cursor, SearchHistoryInfo model) {
	readFromCursor(cursor, model);
  }

  @Override
  public final boolean exists(SearchHistoryInfo model, DatabaseWrapper wrapper) {
    // A model with id 0 or below is treated as new without querying, since only assigned ids can
    // match a row; otherwise the row count for that id decides.
    return model.id > 0 && new Select(Method.count()).from(SearchHistoryInfo.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(SearchHistoryInfo model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(SearchHistoryColumns.id.eq(model.id));
    return clause;
  }

  public final SearchHistoryInfo createInstance() {
    return new SearchHistoryInfo();
  }

  @Override
  public final SearchHistoryInfo newInstance() {
    return createInstance();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return SearchHistoryColumns.getProperty(columnName);
  }

  /**
   * Tells the base adapter which column the database fills on insert.
   */
  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCompiledStatementQuery() {
      // Seven columns with id first, matching bindStatement's layout of id in slot 1 and the rest
      // in slots 2 to 7.
      return "INSERT INTO `search_his_info`(`id`,`name`,`address`,`lat`,`lng`,`isPark`,`parkGuid`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
      // lat and lng are REAL, and isPark is an INTEGER holding 1 or 0.
      return "CREATE TABLE IF NOT EXISTS `search_his_info`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT,`address` TEXT,`lat` REAL,`lng` REAL,`isPark` INTEGER,`parkGuid` TEXT);";
  }

  @Override
  public final String getInsertStatementQuery() {
      // id is left out so the AUTOINCREMENT column assigns it; the six slots match bindStatementAt
      // from offset 0.
      return "INSERT INTO `search_his_info`(`name`,`address`,`lat`,`lng`,`isPark`,`parkGuid`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
      return "`search_his_info`";
  }
}
