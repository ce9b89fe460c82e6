/*
 * Keeps a per-user list of recently used places. A place is identified by name and address for the
 * current user, and saving a place that is already stored only refreshes its updateTime. The user
 * id is read from RepositoryHolder on every call, so each operation touches only the rows of
 * whoever is current at that moment. Writes run in async transactions or queue async saves.
 * listRecent, getRecentAsJson and the lookup in saveFromJson run on the caller's thread.
 * saveFromJson and getRecentAsJson use the same JSON key names.
 */
package com.cytavel.dbbundle.repository.impl;

import com.cytavel.dbbundle.DbMigrations;
import com.cytavel.dbbundle.model.poi.PoiRecord;
import com.cytavel.dbbundle.model.poi.PoiRecordProperties;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.dbbundle.repository.api.PoiHistoryRepository;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI 历史记录仓库
 */
public class PoiHistoryRepositoryImpl implements PoiHistoryRepository {

    /**
     * Parses a JSON object and either refreshes a stored place or inserts a new one. Missing or
     * wrongly typed values fall back to defaults: empty strings for text and 0 for lat and lng.
     * Input that does not parse as an object throws inside the try and is only printed, so nothing
     * is saved.
     */
    @Override
    public void saveFromJson(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String poiAddress = getJsonValue(String.class, obj, "address", "");
            String poiName = getJsonValue(String.class, obj, "name", "");

            // This lookup runs on the caller's thread. A place that matches on address, name and
            // current user only gets a new updateTime, and the coordinates and codes in the JSON
            // are ignored for it.
            PoiRecord originRecord = findByAddressAndName(poiAddress, poiName);
            if (originRecord != null) {
                originRecord.updateTime = System.currentTimeMillis();
                originRecord.async().save();
            } else {
                double poiLat = getJsonValue(Double.class, obj, "lat", 0D);
                double poiLng = getJsonValue(Double.class, obj, "lng", 0D);
                String poiAdCode = getJsonValue(String.class, obj, "adCode", "");
                String poiCityCode = getJsonValue(String.class, obj, "cityCode", "");
                String poiCityName = getJsonValue(String.class, obj, "cityName", "");
                String poiId = getJsonValue(String.class, obj, "poiId", "");
                PoiRecord poiRecord = new PoiRecord();
                poiRecord.setName(poiName);
                poiRecord.setAddress(poiAddress);
                poiRecord.setLat(poiLat);
                poiRecord.setLng(poiLng);
                poiRecord.setAdCode(poiAdCode);
                poiRecord.setCityCode(poiCityCode);
                poiRecord.setCityName(poiCityName);
                poiRecord.setPoiId(poiId);
                poiRecord.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                // 指定用户Id
                poiRecord.setUserId(RepositoryHolder.getInstance().getUserRepository().getUserId());
                poiRecord.async().save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on current user, name and address inside an async transaction. A new place is given
     * the current user id and a fresh updateTime before its queued save, so the caller's object is
     * changed in place.
     */
    @Override
    public void saveOne(final PoiRecord poiRecord) {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        String userId = RepositoryHolder.getInstance().getUserRepository().getUserId();
                        PoiRecord originRecord = SQLite
                                .select()
                                .from(PoiRecord.class)
                                .where(PoiRecordProperties.userId.eq(userId))
                                .and(PoiRecordProperties.name.eq(poiRecord.name))
                                .and(PoiRecordProperties.address.eq(poiRecord.address))
                                .querySingle();
                        if (originRecord != null) {
                            originRecord.updateTime = System.currentTimeMillis();
                            originRecord.async().save();
                        } else {
                            poiRecord.userId = userId;
                            poiRecord.updateTime = System.currentTimeMillis();
                            poiRecord.async().save();
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Each record is handled by saveOne, which opens its own async transaction, so every place is
     * matched and saved separately.
     */
    @Override
    public void saveAll(final List<PoiRecord> recordList) {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        for (PoiRecord record : recordList) {
                            saveOne(record);
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Returns up to limit places of the current user, most recently updated first.
     */
    @Override
    public List<PoiRecord> listRecent(int limit) {
        String userId = RepositoryHolder.getInstance().getUserRepository().getUserId();
        return new Select().from(PoiRecord.class)
                .where(PoiRecordProperties.userId.eq(userId))
                .orderBy(PoiRecordProperties.updateTime, false)
                .limit(limit)
                .queryList();
    }

    /**
     * Keeps the newest offset places of the current user and deletes the older ones.
     */
    @Override
    public void trimToOffset(final int offset) {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        String userId = RepositoryHolder.getInstance().getUserRepository().getUserId();
                        // Reads only the updateTime of the row at zero-based position offset in
                        // newest-first order. For example, with 20 rows and offset 15, this is the
                        // 16th newest row, and its time becomes the cut-off.
                        PoiRecord originRecord = SQLite.select(PoiRecordProperties.updateTime)
                                .from(PoiRecord.class)
                                .where(PoiRecordProperties.userId.eq(userId))
                                .orderBy(PoiRecordProperties.updateTime, false)
                                .offset(offset)
                                .querySingle();
                        // When the user has offset rows or fewer, no row exists at that position,
                        // so nothing is deleted.
                        if (originRecord == null) {
                            return;
                        }
                        Long time = originRecord.updateTime;
                        // Deletes the cut-off row and every older one. Rows that share the cut-off
                        // updateTime are deleted too, even if they ranked above position offset.
                        SQLite.delete().from(PoiRecord.class)
                                .where(PoiRecordProperties.updateTime.lessThanOrEq(time))
                                .and(PoiRecordProperties.userId.eq(userId))
                                .execute();
                    }
                })
                .build().execute();
    }

    /**
     * Removes only the current user's places. Rows stored under other user ids stay.
     */
    @Override
    public void clearAll() {
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        String userId = RepositoryHolder.getInstance().getUserRepository().getUserId();
                        SQLite.delete().from(PoiRecord.class)
                                .where(PoiRecordProperties.userId.eq(userId))
                                .execute();
                    }
                })
                .build().execute();
    }

    /**
     * Turns the 15 newest places of the current user into text that reads as a JSON array.
     */
    @Override
    public String getRecentAsJson() {
        List<PoiRecord> historyPoiList = new Select().from(PoiRecord.class)
                .where(PoiRecordProperties.userId.eq(RepositoryHolder.getInstance().getUserRepository().getUserId()))
                .orderBy(PoiRecordProperties.updateTime, false)
                .limit(15)
                .queryList();
        // Each entry is already a JSON string, and List.toString joins the entries as "[a, b]".
        // With no entries the result is "[]".
        List<Object> poiHistory = new ArrayList<>();
        if (historyPoiList.size() > 0) {
            for (PoiRecord recordPoi : historyPoiList) {
                // JSONObject.put rejects NaN or infinite doubles with a JSONException. Such a
                // place is skipped, and the remaining places are still returned.
                try {
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("name", recordPoi.getName());
                    infoObject.put("address", recordPoi.getAddress());
                    infoObject.put("lat", recordPoi.getLat());
                    infoObject.put("lng", recordPoi.getLng());
                    infoObject.put("adCode", recordPoi.getAdCode());
                    infoObject.put("cityCode", recordPoi.getCityCode());
                    infoObject.put("cityName", recordPoi.getCityName());
                    infoObject.put("poiId", recordPoi.getPoiId());
                    poiHistory.add(infoObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return poiHistory.toString();
    }

    /**
     * Lookup scoped to the current user that runs on the caller's thread. querySingle returns null
     * when no row matches.
     */
    private PoiRecord findByAddressAndName(String address, String name) {
        String userId = RepositoryHolder.getInstance().getUserRepository().getUserId();
        return SQLite.select().from(PoiRecord.class)
                .where(PoiRecordProperties.address.eq(address))
                .and(PoiRecordProperties.name.eq(name))
                .and(PoiRecordProperties.userId.eq(userId))
                .querySingle();
    }

    /**
     * Returns the value for key only when its runtime class is exactly tClass; otherwise it
     * returns defaultValue. For example, org.json parses a JSON number written as 30 as an
     * Integer, so asking for Double.class gives the default 0. A JSON null is also replaced by the
     * default.
     */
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
