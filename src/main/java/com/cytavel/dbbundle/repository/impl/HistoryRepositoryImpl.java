/*
 * Keeps history records keyed by the pair recordKey and groupKey, and refreshes the timestamp of a
 * pair that already exists instead of inserting a duplicate. Writes go through DBFlow async
 * transactions on the database registered via DbMigrations, so they return before the data is
 * stored. listRecent reads on the caller's thread and filters by historyType, newest updateTime
 * first.
 */
package com.cytavel.dbbundle.repository.impl;

import com.cytavel.dbbundle.DbMigrations;
import com.cytavel.dbbundle.model.history.HistoryRecord;
import com.cytavel.dbbundle.model.history.HistoryRecordProperties;
import com.cytavel.dbbundle.repository.api.HistoryRepository;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录仓库
 */
public class HistoryRepositoryImpl implements HistoryRepository {

    /**
     * The lookup runs inside an async transaction and the save is queued again with async(). A
     * listRecent call made right afterwards may therefore not see the change yet.
     */
    @Override
    public void saveOrUpdate(final HistoryRecord historyRecord) {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        HistoryRecord originRecord = SQLite
                                .select()
                                .from(HistoryRecord.class)
                                .where(HistoryRecordProperties.recordKey.eq(historyRecord.recordKey))
                                .and(HistoryRecordProperties.groupKey.eq(historyRecord.groupKey))
                                .querySingle();
                        // A matching record only gets a fresh updateTime. Its other fields keep
                        // their stored values, and the record passed in is not written.
                        if (originRecord != null) {
                            originRecord.updateTime = System.currentTimeMillis();
                            originRecord.async().save();
                        } else {
                            historyRecord.updateTime = System.currentTimeMillis();
                            historyRecord.async().save();
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Each record goes through saveOrUpdate, which starts its own async transaction. Records are
     * therefore matched and saved one at a time, not in one batch.
     */
    @Override
    public void saveAll(final List<HistoryRecord> recordList) {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                for (HistoryRecord record : recordList) {
                    saveOrUpdate(record);
                }
            }
        })
                .build().execute();
    }

    /**
     * Returns at most limit rows of the given type, newest updateTime first. A type with no rows
     * gives an empty list.
     */
    @Override
    public List<HistoryRecord> listRecent(int limit, String historyType) {
        return new Select().from(HistoryRecord.class)
                .where(HistoryRecordProperties.historyType.eq(historyType))
                .orderBy(HistoryRecordProperties.updateTime, false)
                .limit(limit)
                .queryList();
    }

    /**
     * Deletes every history record of every type.
     */
    @Override
    public void clearAll() {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        SQLite.delete().from(HistoryRecord.class).execute();
                    }
                })
                .build().execute();
    }

    private <T> T getJsonValue(Class<T> tClass, JSONObject jsonObject, String key, T defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        try {
            if (jsonObject.has(key)) {
                Object object = jsonObject.get(key);
                if (object.getClass() == tClass) {
                    return (T) object;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
