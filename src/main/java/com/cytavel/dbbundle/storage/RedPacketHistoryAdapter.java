/*
 * Maps RedPacketHistory objects to the redpacket_history table, which has two columns: a long time
 * that is the primary key and a text data payload. ContentValues writes go through writeValues,
 * statement binding through bindStatementAt in INSERT column order, and reads through
 * readFromCursor; the public DBFlow overrides only delegate to these.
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

public final class RedPacketHistoryAdapter extends ModelAdapter<RedPacketHistory> {
  /**
   * Only the database definition is passed on; holder is unused.
   */
  public RedPacketHistoryAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RedPacketHistory> getModelClass() {
    return RedPacketHistory.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return RedPacketHistoryColumns.getAllProperties();
  }

  /**
   * time is a primitive long and always written; data is written as explicit NULL when absent so
   * an update clears it.
   */
  public final void writeValues(ContentValues values, RedPacketHistory model) {
    values.put(RedPacketHistoryColumns.time.getCursorKey(),model.getTime());
    if (model.getData() != null) { values.put(RedPacketHistoryColumns.data.getCursorKey(),model.getData()); } else {values.putNull(RedPacketHistoryColumns.data.getCursorKey());}
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RedPacketHistory model) {
    writeValues(values, model);
  }

  /**
   * With no auto-increment id, writing all values is the same as writing insert values.
   */
  public final void writeAllValues(ContentValues values, RedPacketHistory model) {
    writeValues(values, model);
  }

  @Override
  public final void bindToContentValues(ContentValues values, RedPacketHistory model) {
    writeAllValues(values, model);
  }

  /**
   * Slot startIndex+1 is time and startIndex+2 is data, matching the column order in the INSERT
   * text; with startIndex 0 that is slots 1 and 2.
   */
  public final void bindStatementAt(DatabaseStatement statement, RedPacketHistory model, int startIndex) {
    statement.bindLong(startIndex + 1, model.getTime());
    if (model.getData() != null) { statement.bindString(startIndex + 2, model.getData()); } else {statement.bindNull(startIndex + 2);}
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RedPacketHistory model,
      int start) {
    bindStatementAt(statement, model, start);
  }

  public final void bindStatement(DatabaseStatement statement, RedPacketHistory model) {
	// Offset 0 because the key is among the plain INSERT columns rather than bound separately.
	bindStatementAt(statement, model, 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, RedPacketHistory model) {
	bindStatement(statement, model);
  }

  /**
   * A missing or NULL time reads back as 0 and missing data as null, so the model is fully
   * overwritten even by a partial cursor.
   */
  public final void readFromCursor(Cursor cursor, RedPacketHistory model) {
	int index = cursor.getColumnIndex("time");
	if (index != -1 && !cursor.isNull(index)) { model.setTime(cursor.getLong(index)); } else {model.setTime(0L);}
	index = cursor.getColumnIndex("data");
	if (index != -1 && !cursor.isNull(index)) { model.setData(cursor.getString(index)); } else {model.setData(null);}
  }

  @Override
  public final void loadFromCursor(Cursor cursor, RedPacketHistory model) {
	readFromCursor(cursor, model);
  }

  @Override
  public final boolean exists(RedPacketHistory model, DatabaseWrapper wrapper) {
    // Existence is decided by time alone: any row with the same time counts, whatever its data.
    return new Select(Method.count()).from(RedPacketHistory.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(RedPacketHistory model) {
    ConditionGroup clause = ConditionGroup.clause();
    // time is the only key column, so two entries saved with the same time value share one key.
    clause.and(RedPacketHistoryColumns.time.eq(model.getTime()));
    return clause;
  }

  public final RedPacketHistory createInstance() {
    return new RedPacketHistory();
  }

  @Override
  public final RedPacketHistory newInstance() {
    return createInstance();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return RedPacketHistoryColumns.getProperty(columnName);
  }

  @Override
  public final String getCompiledStatementQuery() {
      return "INSERT INTO `redpacket_history`(`time`,`data`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
      // The PRIMARY KEY on time allows one row per distinct time value.
      return "CREATE TABLE IF NOT EXISTS `redpacket_history`(`time` INTEGER,`data` TEXT, PRIMARY KEY(`time`));";
  }

  @Override
  public final String getInsertStatementQuery() {
      return "INSERT INTO `redpacket_history`(`time`,`data`) VALUES (?,?)";
  }

  @Override
  public final String getTableName() {
      return "`redpacket_history`";
  }
}
