/*
 * Implements every DBFlow ModelAdapter hook once for models that have a long time key and a
 * nullable text payload, so each history adapter only passes its model class and table name up.
 * The two properties built in the constructor serve the column list, the name lookup and the key
 * condition, and the table name is spliced into every SQL string. First inserts and compiled
 * statements both use the same two-placeholder insert, and reads fill an instance created by
 * reflection.
 */
package com.cytavel.dbbundle.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Maps a (time, data) model to its table, keyed by time, the same way as RedPacketHistoryAdapter;
 * the history tables of the mainNew database that hold only these two columns use it.
 */
public abstract class TimeDataAdapter<T extends BaseElectricRideModel> extends ModelAdapter<T> {
    private final Class<T> modelClass;
    private final String tableName;
    private final LongProperty time;
    private final Property<String> data;

    protected TimeDataAdapter(DatabaseDefinition databaseDefinition, Class<T> modelClass, String tableName) {
        super(databaseDefinition);
        this.modelClass = modelClass;
        this.tableName = tableName;
        time = new LongProperty(modelClass, "time");
        data = new Property<>(modelClass, "data");
    }

    @Override
    public final Class<T> getModelClass() {
        return modelClass;
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return new IProperty[]{time, data};
    }

    @Override
    public final BaseProperty getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backquotes, so both "time" and "`time`" match. Any
        // other column name, including one from another table, throws.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`time`":
                return time;
            case "`data`":
                return data;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * A null data is bound as an explicit NULL. Time is always written because it is a primitive.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, T model) {
        values.put("time", model.getTime());
        if (model.getData() != null) {
            values.put("data", model.getData());
        } else {
            values.putNull("data");
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, T model) {
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, T model, int start) {
        // Parameters are 1-based and offset by start. With start 0, time binds to 1 and data to 2,
        // matching the insert query's placeholders.
        statement.bindLong(start + 1, model.getTime());
        if (model.getData() != null) {
            statement.bindString(start + 2, model.getData());
        } else {
            statement.bindNull(start + 2);
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final void loadFromCursor(Cursor cursor, T model) {
        // getColumnIndex returns -1 when the cursor lacks the column. That case and a NULL value
        // fall back to 0 for time and null for data.
        int index = cursor.getColumnIndex("time");
        model.setTime(index != -1 && !cursor.isNull(index) ? cursor.getLong(index) : 0L);
        index = cursor.getColumnIndex("data");
        model.setData(index != -1 && !cursor.isNull(index) ? cursor.getString(index) : null);
    }

    @Override
    public final boolean exists(T model, DatabaseWrapper wrapper) {
        // Counts rows whose time equals the model's time. A model whose time was never set is
        // looked up under 0.
        return new Select(Method.count()).from(modelClass).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(T model) {
        return ConditionGroup.clause().and(time.eq(model.getTime()));
    }

    @Override
    public final T newInstance() {
        try {
            // Reflection failures, such as a missing public no-argument constructor, surface as
            // IllegalStateException.
            return modelClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The compiled statement reuses the insert query because both columns, key included, are
        // written on every bind.
        return getInsertStatementQuery();
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation harmless. The table-level PRIMARY KEY on time
        // permits only one row per time value.
        return "CREATE TABLE IF NOT EXISTS `" + tableName + "`(`time` INTEGER,`data` TEXT, PRIMARY KEY(`time`));";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `" + tableName + "`(`time`,`data`) VALUES (?,?)";
    }

    @Override
    public final String getTableName() {
        return "`" + tableName + "`";
    }
}
