/*
 * Maps HitchLocationReport to the hitch_location_report table for DBFlow. It binds model fields
 * into ContentValues or prepared statements, reads them back from cursors, supplies the table DDL
 * and insert SQL, and identifies rows by id. The insert paths leave id out so SQLite assigns it,
 * and updateAutoIncrement then writes the result back. The full-row paths put id first. Bind order
 * must match the column order in the SQL strings.
 */
package com.cytavel.dbbundle.hitchlocation;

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

public final class HitchLocationReportAdapter extends ModelAdapter<HitchLocationReport> {

  public HitchLocationReportAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<HitchLocationReport> getModelClass() {
    return HitchLocationReport.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return HitchLocationReportProperties.allColumns();
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted to match how the SQL strings below name the table.
    return "`" + HitchLocationReport.tableName + "`";
  }

  @Override
  public final void updateAutoIncrement(HitchLocationReport model, Number id) {
    // Receives the row id that the insert generated and stores it on the model as a long.
    model.setId(id.longValue());
  }

  /**
   * Null strings are written with putNull, so the key is still present, as SQL NULL, rather than
   * left out. The primitive int and long fields are always written.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, HitchLocationReport model) {
    if (model.getLat() != null) {
      values.put(HitchLocationReportProperties.latColumn.getCursorKey(), model.getLat());
    } else {
      values.putNull(HitchLocationReportProperties.latColumn.getCursorKey());
    }
    if (model.getLon() != null) {
      values.put(HitchLocationReportProperties.lonColumn.getCursorKey(), model.getLon());
    } else {
      values.putNull(HitchLocationReportProperties.lonColumn.getCursorKey());
    }
    if (model.getPaxJourneyGuid() != null) {
      values.put(HitchLocationReportProperties.paxJourneyGuidColumn.getCursorKey(), model.getPaxJourneyGuid());
    } else {
      values.putNull(HitchLocationReportProperties.paxJourneyGuidColumn.getCursorKey());
    }

    values.put(HitchLocationReportProperties.pointTypeColumn.getCursorKey(), model.getPointType());

    values.put(HitchLocationReportProperties.gpsTimeStampColumn.getCursorKey(), model.getGpsTimeStamp());

    values.put(HitchLocationReportProperties.productTypeColumn.getCursorKey(), model.getProductType());
  }

  @Override
  public final void bindToContentValues(ContentValues values, HitchLocationReport model) {
    // Adds id ahead of the other columns for operations that need the whole row.
    values.put(HitchLocationReportProperties.idColumn.getCursorKey(), model.getId());
    bindToInsertValues(values,model);
  }

  /**
   * start is the index just before the first placeholder. With start 0, lat through productType
   * bind to 1–6, matching getInsertStatementQuery. bindToStatement passes 1, so they bind to 2–7
   * after id.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, HitchLocationReport model,
      int start) {
    if (model.getLat() != null) {
      statement.bindString(start + 1, model.getLat());
    } else {
     statement.bindNull(start + 1);
    }
    if (model.getLon() != null) {
      statement.bindString(start + 2, model.getLon());
    } else {
     statement.bindNull(start + 2);
    }
    if (model.getPaxJourneyGuid() != null) {
      statement.bindString(start + 3, model.getPaxJourneyGuid());
    } else {
     statement.bindNull(start + 3);
    }
    // The int fields are bound as longs, which suits the INTEGER columns.
    statement.bindLong(start + 4, model.getPointType());
    statement.bindLong(start + 5, model.getGpsTimeStamp());
    statement.bindLong(start + 6, model.getProductType());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, HitchLocationReport model) {
    // id takes placeholder 1 of getCompiledStatementQuery, so the remaining fields start at 2.
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model,1);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, HitchLocationReport model) {
    // getColumnIndex gives -1 when the cursor lacks the column. A missing or NULL column resets
    // the field to 0 or null, so a reused model keeps no stale value.
    int index_Id = cursor.getColumnIndex("id");
    if (index_Id != -1 && !cursor.isNull(index_Id)) {
      model.setId(cursor.getLong(index_Id));
    } else {
      model.setId(0L);
    }
    int index_Lat = cursor.getColumnIndex("lat");
    if (index_Lat != -1 && !cursor.isNull(index_Lat)) {
      model.setLat(cursor.getString(index_Lat));
    } else {
      model.setLat(null);
    }
    int index_Lon = cursor.getColumnIndex("lon");
    if (index_Lon != -1 && !cursor.isNull(index_Lon)) {
      model.setLon(cursor.getString(index_Lon));
    } else {
      model.setLon(null);
    }
    int index_PaxJourneyGuid = cursor.getColumnIndex("paxJourneyGuid");
    if (index_PaxJourneyGuid != -1 && !cursor.isNull(index_PaxJourneyGuid)) {
      model.setPaxJourneyGuid(cursor.getString(index_PaxJourneyGuid));
    } else {
      model.setPaxJourneyGuid(null);
    }
    int index_PointType = cursor.getColumnIndex("pointType");
    if (index_PointType != -1 && !cursor.isNull(index_PointType)) {
      model.setPointType(cursor.getInt(index_PointType));
    } else {
      model.setPointType(0);
    }
    int index_GpsTimeStamp = cursor.getColumnIndex("gpsTimeStamp");
    if (index_GpsTimeStamp != -1 && !cursor.isNull(index_GpsTimeStamp)) {
      model.setGpsTimeStamp(cursor.getLong(index_GpsTimeStamp));
    } else {
      model.setGpsTimeStamp(0L);
    }
    int index_ProductType = cursor.getColumnIndex("productType");
    if (index_ProductType != -1 && !cursor.isNull(index_ProductType)) {
      model.setProductType(cursor.getInt(index_ProductType));
    } else {
      model.setProductType(0);
    }
  }

  @Override
  public final boolean exists(HitchLocationReport model, DatabaseWrapper wrapper) {
    // The check short-circuits: an id of 0 or less counts as unsaved with no query. Otherwise it
    // counts the rows whose id matches.
    return model.getId() > 0
    && new Select(Method.count())
    .from(HitchLocationReport.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final Number getAutoIncrementingId(HitchLocationReport model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(HitchLocationReport model) {
    // id alone is the primary key, so the clause matches at most one row.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(HitchLocationReportProperties.idColumn.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes a repeated creation call harmless on an existing table.
    return "CREATE TABLE IF NOT EXISTS `hitch_location_report`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`lat` TEXT,`lon` TEXT,`paxJourneyGuid` TEXT,`pointType` INTEGER,`gpsTimeStamp` INTEGER,`productType` INTEGER);";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Six placeholders, without id, in the order bindToInsertStatement uses with start 0.
    return "INSERT INTO `hitch_location_report`(`lat`,`lon`,`paxJourneyGuid`,`pointType`,`gpsTimeStamp`,`productType`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Seven placeholders with id first, in the order bindToStatement uses.
    return "INSERT INTO `hitch_location_report`(`id`,`lat`,`lon`,`paxJourneyGuid`,`pointType`,`gpsTimeStamp`,`productType`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final HitchLocationReport newInstance() {
    return new HitchLocationReport();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // An unknown column name throws IllegalArgumentException from findColumn.
    return HitchLocationReportProperties.findColumn(columnName);
  }
}
