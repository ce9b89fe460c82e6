/*
 * Maps LoginInfo objects to and from the login_info SQLite table for DBFlow. Writes go two ways:
 * writeValues fills ContentValues by column key, and bindStatementAt fills the six placeholder
 * slots of the INSERT in column order. Reads go through readFromCursor, which looks each column up
 * by name. The row identity is userid alone, so exists and getPrimaryConditionClause both match on
 * that one column, and the public bind and load overrides simply delegate to these helpers.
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

public final class LoginInfoAdapter extends ModelAdapter<LoginInfo> {
  /**
   * The holder argument is unused; only the database definition goes to the base adapter.
   */
  public LoginInfoAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoginInfo> getModelClass() {
    return LoginInfo.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return LoginInfoColumns.getAllProperties();
  }

  /**
   * Each nullable string is put as an explicit NULL rather than left out, so an update through
   * these values clears a column whose field is null instead of keeping its old value; loginType
   * is a primitive and is always written.
   */
  public final void writeValues(ContentValues values, LoginInfo model) {
    if (model.getUserId() != null) { values.put(LoginInfoColumns.userId.getCursorKey(),model.getUserId()); } else {values.putNull(LoginInfoColumns.userId.getCursorKey());}
    if (model.getToken() != null) { values.put(LoginInfoColumns.token.getCursorKey(),model.getToken()); } else {values.putNull(LoginInfoColumns.token.getCursorKey());}
    if (model.getKey() != null) { values.put(LoginInfoColumns.key.getCursorKey(),model.getKey()); } else {values.putNull(LoginInfoColumns.key.getCursorKey());}
    if (model.getTicket() != null) { values.put(LoginInfoColumns.ticket.getCursorKey(),model.getTicket()); } else {values.putNull(LoginInfoColumns.ticket.getCursorKey());}
    if (model.getUserNewId() != null) { values.put(LoginInfoColumns.userNewId.getCursorKey(),model.getUserNewId()); } else {values.putNull(LoginInfoColumns.userNewId.getCursorKey());}
    values.put(LoginInfoColumns.loginType.getCursorKey(),model.getLoginType());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LoginInfo model) {
    writeValues(values, model);
  }

  /**
   * With no auto-increment column, the full value set and the insert value set are the same, so
   * both paths end in writeValues.
   */
  public final void writeAllValues(ContentValues values, LoginInfo model) {
    writeValues(values, model);
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoginInfo model) {
    writeAllValues(values, model);
  }

  /**
   * Slots are 1-based and offset by startIndex, following the column order of the INSERT text:
   * with startIndex 0, userid binds to slot 1 and loginType to slot 6, so reordering these lines
   * without changing the query would store values in the wrong columns.
   */
  public final void bindStatementAt(DatabaseStatement statement, LoginInfo model, int startIndex) {
    if (model.getUserId() != null) { statement.bindString(startIndex + 1, model.getUserId()); } else {statement.bindNull(startIndex + 1);}
    if (model.getToken() != null) { statement.bindString(startIndex + 2, model.getToken()); } else {statement.bindNull(startIndex + 2);}
    if (model.getKey() != null) { statement.bindString(startIndex + 3, model.getKey()); } else {statement.bindNull(startIndex + 3);}
    if (model.getTicket() != null) { statement.bindString(startIndex + 4, model.getTicket()); } else {statement.bindNull(startIndex + 4);}
    if (model.getUserNewId() != null) { statement.bindString(startIndex + 5, model.getUserNewId()); } else {statement.bindNull(startIndex + 5);}
    statement.bindLong(startIndex + 6, model.getLoginType());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LoginInfo model, int start) {
    bindStatementAt(statement, model, start);
  }

  /**
   * Starts at offset 0 because every column, the key included, is part of the plain INSERT and has
   * no separate slot in front.
   */
  public final void bindStatement(DatabaseStatement statement, LoginInfo model) {
	bindStatementAt(statement, model, 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoginInfo model) {
	bindStatement(statement, model);
  }

  /**
   * A column missing from the cursor (index -1) is treated like SQL NULL, so a cursor that
   * projects only some columns resets the rest of the model to null or 0 rather than leaving their
   * earlier values.
   */
  public final void readFromCursor(Cursor cursor, LoginInfo model) {
	int index = cursor.getColumnIndex("userid");
	if (index != -1 && !cursor.isNull(index)) { model.setUserId(cursor.getString(index)); } else {model.setUserId(null);}
	index = cursor.getColumnIndex("token");
	if (index != -1 && !cursor.isNull(index)) { model.setToken(cursor.getString(index)); } else {model.setToken(null);}
	index = cursor.getColumnIndex("key");
	if (index != -1 && !cursor.isNull(index)) { model.setKey(cursor.getString(index)); } else {model.setKey(null);}
	index = cursor.getColumnIndex("ticket");
	if (index != -1 && !cursor.isNull(index)) { model.setTicket(cursor.getString(index)); } else {model.setTicket(null);}
	index = cursor.getColumnIndex("userNewId");
	if (index != -1 && !cursor.isNull(index)) { model.setUserNewId(cursor.getString(index)); } else {model.setUserNewId(null);}
	index = cursor.getColumnIndex("loginType");
	if (index != -1 && !cursor.isNull(index)) { model.setLoginType(cursor.getInt(index)); } else {model.setLoginType(0);}
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoginInfo model) {
	readFromCursor(cursor, model);
  }

  @Override
  public final boolean exists(LoginInfo model, DatabaseWrapper wrapper) {
    // Counts rows whose userid equals the model's userId; any count above zero means the row is
    // present.
    return new Select(Method.count()).from(LoginInfo.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(LoginInfo model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(LoginInfoColumns.userId.eq(model.getUserId()));
    return clause;
  }

  public final LoginInfo createInstance() {
    return new LoginInfo();
  }

  @Override
  public final LoginInfo newInstance() {
    return createInstance();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return LoginInfoColumns.getProperty(columnName);
  }

  @Override
  public final String getCompiledStatementQuery() {
      // Column order here must match the slot numbers used in bindStatementAt.
      return "INSERT INTO `login_info`(`userid`,`token`,`key`,`ticket`,`userNewId`,`loginType`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
      // userid is the primary key, so only one row can exist per userid value.
      return "CREATE TABLE IF NOT EXISTS `login_info`(`userid` TEXT,`token` TEXT,`key` TEXT,`ticket` TEXT,`userNewId` TEXT,`loginType` INTEGER, PRIMARY KEY(`userid`));";
  }

  @Override
  public final String getInsertStatementQuery() {
      return "INSERT INTO `login_info`(`userid`,`token`,`key`,`ticket`,`userNewId`,`loginType`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
      return "`login_info`";
  }
}
