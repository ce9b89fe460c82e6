/*
 * Moves ServerInfo objects to and from the server_info table for DBFlow. It binds fields into
 * prepared statements, fills ContentValues, reads cursors back into objects, builds the key
 * condition used for existence checks, and supplies the SQL that creates the table and inserts
 * rows. The seven columns appear in one fixed order, which must agree across allColumns,
 * bindStatementAt and the insert and create queries: modulePackageName, tag, defaultServerUrl,
 * apiServerUrl, authServerUrl, tcpServer, tcpPort. Adding a column means changing every one of
 * these places together.
 */
package com.cytavel.android.component.database.model;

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

public final class ServerInfoAdapter extends ModelAdapter<ServerInfo> {
  /**
   * The holder argument is not used; only the database definition goes to the superclass.
   */
  public ServerInfoAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ServerInfo> getModelClass() {
    return ServerInfo.class;
  }

  @Override
  public final String getTableName() {
    return "`server_info`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ServerInfoProperties.allColumns();
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ServerInfo model) {
    // Binding from offset 0 places the seven columns at parameters 1 to 7, matching the insert
    // query.
    bindStatement(statement, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ServerInfo model, int id) {
    // The id is the parameter offset, not a row id.
    bindStatementAt(statement, model, id);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      ServerInfo model) {
    // Updates and inserts write the same seven values, including both key columns.
    fillUpdateValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      ServerInfo model) {
    fillContentValues(contentValues, model);
  }

  /**
   * A null string field is written as SQL NULL so the key is still present in the values; tcpPort
   * is always written because an int cannot be null.
   */
  public final void fillContentValues(ContentValues contentValues, ServerInfo model) {
    if (model.getModulePackageName() != null) {
      contentValues.put(ServerInfoProperties.modulePackageName.getCursorKey(), model.getModulePackageName());
    } else {
      contentValues.putNull(ServerInfoProperties.modulePackageName.getCursorKey());
    }
    if (model.getTag() != null) {
      contentValues.put(ServerInfoProperties.tag.getCursorKey(), model.getTag());
    } else {
      contentValues.putNull(ServerInfoProperties.tag.getCursorKey());
    }
    if (model.getDefaultServerUrl() != null) {
      contentValues.put(ServerInfoProperties.defaultServerUrl.getCursorKey(), model.getDefaultServerUrl());
    } else {
      contentValues.putNull(ServerInfoProperties.defaultServerUrl.getCursorKey());
    }
    if (model.getApiServerUrl() != null) {
      contentValues.put(ServerInfoProperties.apiServerUrl.getCursorKey(), model.getApiServerUrl());
    } else {
      contentValues.putNull(ServerInfoProperties.apiServerUrl.getCursorKey());
    }
    if (model.getAuthServerUrl() != null) {
      contentValues.put(ServerInfoProperties.authServerUrl.getCursorKey(), model.getAuthServerUrl());
    } else {
      contentValues.putNull(ServerInfoProperties.authServerUrl.getCursorKey());
    }
    if (model.getTcpServer() != null) {
      contentValues.put(ServerInfoProperties.tcpServer.getCursorKey(), model.getTcpServer());
    } else {
      contentValues.putNull(ServerInfoProperties.tcpServer.getCursorKey());
    }
    // A port that was never set is stored as 0.
    contentValues.put(ServerInfoProperties.tcpPort.getCursorKey(), model.getTcpPort());
  }

  public final void fillUpdateValues(ContentValues contentValues, ServerInfo model) {
    fillContentValues(contentValues, model);
  }

  /**
   * Statement parameters count from 1, so each column goes to start plus its 1-based position.
   * With start 0, modulePackageName binds to 1 and tcpPort to 7; with start 3 they bind to 4 and
   * 10.
   */
  public final void bindStatementAt(DatabaseStatement statement, ServerInfo model, int start) {
    int index = start;
    if (model.getModulePackageName() != null) {
      statement.bindString(index + 1, model.getModulePackageName());
    } else {
      statement.bindNull(index + 1);
    }
    if (model.getTag() != null) {
      statement.bindString(index + 2, model.getTag());
    } else {
      statement.bindNull(index + 2);
    }
    if (model.getDefaultServerUrl() != null) {
      statement.bindString(index + 3, model.getDefaultServerUrl());
    } else {
      statement.bindNull(index + 3);
    }
    if (model.getApiServerUrl() != null) {
      statement.bindString(index + 4, model.getApiServerUrl());
    } else {
      statement.bindNull(index + 4);
    }
    if (model.getAuthServerUrl() != null) {
      statement.bindString(index + 5, model.getAuthServerUrl());
    } else {
      statement.bindNull(index + 5);
    }
    if (model.getTcpServer() != null) {
      statement.bindString(index + 6, model.getTcpServer());
    } else {
      statement.bindNull(index + 6);
    }
    // The int port is bound with bindLong, and the widening keeps every int value.
    statement.bindLong(index + 7, model.getTcpPort());
  }

  public final void bindStatement(DatabaseStatement statement, ServerInfo model) {
    bindStatementAt(statement, model, 0);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ServerInfo model) {
    readFromCursor(cursor, model);
  }

  /**
   * Columns are looked up by name, so a cursor with fewer columns or a different order still
   * works. A missing column (index -1) or a SQL NULL sets the field to null or, for the port, 0,
   * so a reused model keeps no values from an earlier row.
   */
  public final void readFromCursor(Cursor cursor, ServerInfo model) {
    int index;
    index = cursor.getColumnIndex("modulePackageName");
    if (index != -1 && !cursor.isNull(index)) {
      model.setModulePackageName(cursor.getString(index));
    } else {
      model.setModulePackageName(null);
    }
    index = cursor.getColumnIndex("tag");
    if (index != -1 && !cursor.isNull(index)) {
      model.setTag(cursor.getString(index));
    } else {
      model.setTag(null);
    }
    index = cursor.getColumnIndex("defaultServerUrl");
    if (index != -1 && !cursor.isNull(index)) {
      model.setDefaultServerUrl(cursor.getString(index));
    } else {
      model.setDefaultServerUrl(null);
    }
    index = cursor.getColumnIndex("apiServerUrl");
    if (index != -1 && !cursor.isNull(index)) {
      model.setApiServerUrl(cursor.getString(index));
    } else {
      model.setApiServerUrl(null);
    }
    index = cursor.getColumnIndex("authServerUrl");
    if (index != -1 && !cursor.isNull(index)) {
      model.setAuthServerUrl(cursor.getString(index));
    } else {
      model.setAuthServerUrl(null);
    }
    index = cursor.getColumnIndex("tcpServer");
    if (index != -1 && !cursor.isNull(index)) {
      model.setTcpServer(cursor.getString(index));
    } else {
      model.setTcpServer(null);
    }
    index = cursor.getColumnIndex("tcpPort");
    if (index != -1 && !cursor.isNull(index)) {
      model.setTcpPort(cursor.getInt(index));
    } else {
      model.setTcpPort(0);
    }
  }

  @Override
  public final boolean exists(ServerInfo model, DatabaseWrapper wrapper) {
    return existsIn(model, wrapper);
  }

  public final boolean existsIn(ServerInfo model, DatabaseWrapper wrapper) {
    // Runs a COUNT over the key condition on each call and reports true when at least one row
    // matches.
    return new Select(Method.count()).from(ServerInfo.class).where(buildPrimaryCondition(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ServerInfo model) {
    return buildPrimaryCondition(model);
  }

  /**
   * Matches on both key columns, so existence checks and key conditions never touch rows of the
   * same module that carry another tag.
   */
  public final ConditionGroup buildPrimaryCondition(ServerInfo model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(ServerInfoProperties.modulePackageName.eq(model.getModulePackageName()));
    clause.and(ServerInfoProperties.tag.eq(model.getTag()));
    return clause;
  }

  @Override
  public final ServerInfo newInstance() {
    return createModel();
  }

  public final ServerInfo createModel() {
    return new ServerInfo();
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This is a plain INSERT with no conflict clause, so in SQLite a second insert with the same
    // key pair fails on the primary key.
    return "INSERT INTO `server_info`(`modulePackageName`,`tag`,`defaultServerUrl`,`apiServerUrl`,`authServerUrl`,`tcpServer`,`tcpPort`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run against an existing database without error; the key is the pair
    // of module package name and tag.
    return "CREATE TABLE IF NOT EXISTS `server_info`(`modulePackageName` TEXT,`tag` TEXT,`defaultServerUrl` TEXT,`apiServerUrl` TEXT,`authServerUrl` TEXT,`tcpServer` TEXT,`tcpPort` INTEGER, PRIMARY KEY(`modulePackageName`,`tag`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `server_info`(`modulePackageName`,`tag`,`defaultServerUrl`,`apiServerUrl`,`authServerUrl`,`tcpServer`,`tcpPort`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Unknown column names raise IllegalArgumentException from fromColumnName.
    return ServerInfoProperties.fromColumnName(columnName);
  }
}
