/*
 * Persists CacheItem objects as JSON in a database table class, each row also carrying the item's
 * time, and reads them back newest first with a count limit and paging by time. save writes each
 * item as a new row and then calls trim, which deletes the oldest rows beyond keepCount. Reads
 * turn rows back into items by deserializing the stored JSON into itemClass. The table class needs
 * a no-argument constructor, because rows are created reflectively, and a "time" column, which the
 * ordering, filtering and update queries use.
 */
package com.cytavel.bundlelibrary.cacheloader;

import com.cytavel.dbbundle.model.BaseElectricRideModel;
import com.cytavel.publicbundle.logger.AppLogger;
import com.talrelia.cknetworking.util.JsonUtils;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的缓存加载器
 * 支持指定保存的Table和数据格式Item
 *
 * @param <Item>  业务的数据格式
 * @param <Table> 用于存储业务格式数据的Table
 */
public class CacheLoader<Item extends CacheItem, Table extends BaseElectricRideModel>
        implements CacheStore<Item> {

    private static final String TAG = "CacheLoader";

    private Class<Table> tableClass;
    private Class<Item> itemClass;

    /**
     * 缓存最大容量
     */
    private long keepCount;

    /**
     * keepCount is the number of rows trim leaves in place.
     */
    public CacheLoader(Class<Table> tableClass, Class<Item> itemClass, long keepCount) {
        this.tableClass = tableClass;
        this.itemClass = itemClass;
        this.keepCount = keepCount;
    }

    @Override
    public List<Item> getLatest(int count) {
        // Passing false to orderBy sorts by time descending, so the newest count rows come first.
        List<Table> tables = new Select()
                .from(tableClass)
                .orderBy(new LongProperty(tableClass, "time"), false)
                .limit(count)
                .queryList();
        return toItems(tables);
    }

    @Override
    public List<Item> getBefore(long beforeTime, int count) {
        // Filters strictly earlier than beforeTime, so passing the time of the oldest item already
        // loaded fetches the next page without repeating it.
        List<Table> tables = new Select()
                .from(tableClass)
                .where(new LongProperty(tableClass, "time").lessThan(beforeTime))
                .orderBy(new LongProperty(tableClass, "time"), false)
                .limit(count)
                .queryList();
        return toItems(tables);
    }

    @Override
    public void save(List<Item> list) {
        // A null list saves nothing and skips trimming.
        if (list == null) {
            return;
        }

        for (Item item : list) {
            try {
                // Exceptions are caught per item, so one item that fails to create or serialize is
                // logged and the rest are still saved.
                Table table = tableClass.newInstance();
                table.setTime(item.getTime());
                table.setData(JsonUtils.toJson(item));
                table.async().save();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        trim();
    }

    /**
     * 裁剪数据
     * 超出缓存容量的数据将被裁掉
     */
    @Override
    public void trim() {
        // Counts rows by loading the whole table and taking the list size. With keepCount 100 and
        // 130 rows, deleteSize is 30, and the 30 oldest rows are fetched in ascending time order
        // and deleted.
        long size = new Select()
                .from(tableClass)
                .queryList()
                .size();
        long deleteSize = size - keepCount;
        if (deleteSize > 0) {
            List<Table> deleteTables = new Select()
                    .from(tableClass)
                    .orderBy(new LongProperty(tableClass, "time"), true)
                    .limit((int) deleteSize)
                    .queryList();
            for (Table deleteTable : deleteTables) {
                deleteTable.delete();
            }
        }
    }

    /**
     * 清空所有数据
     */
    @Override
    public void clear() {
        Delete.tables(tableClass);
    }

    /**
     * 获取缓存最早的更新时间
     */
    @Override
    public long getEarliestTime() {
        return queryTime(true);
    }

    /**
     * 获取缓存最新的更新时间
     */
    @Override
    public long getLatestTime() {
        return queryTime(false);
    }

    /**
     * true sorts ascending, so the first row is the earliest; false gives the latest. Returns -1
     * when the table is empty.
     */
    private long queryTime(boolean descOrAsc) {
        Table table = new Select()
                .from(tableClass)
                .orderBy(new LongProperty(tableClass, "time"), descOrAsc)
                .querySingle();
        if (table != null) {
            return table.getTime();
        }
        return -1;
    }

    /**
     * 获取最新的数据
     */
    @Override
    public Item getNewest() {
        // Returns the row with the greatest time, converted to an item, or null when the table is
        // empty.
        Table table = new Select()
                .from(tableClass)
                .orderBy(new LongProperty(tableClass, "time"), false)
                .querySingle();
        return toItem(table);
    }

    /**
     * 将Table数据转换为Item数据
     */
    private List<Item> toItems(List<Table> tables) {
        // A null row list gives null rather than an empty list.
        if (tables == null) {
            return null;
        }
        List<Item> list = new ArrayList<>();
        for (Table table : tables) {
            list.add(toItem(table));
        }
        return list;
    }

    /**
     * 将Item数据转换为Table数据
     */
    private List<Table> toTables(List<Item> items) {
        if (items == null) {
            return null;
        }
        List<Table> list = new ArrayList<>();
        for (Item item : items) {
            try {
                Table table = tableClass.newInstance();
                table.setTime(item.getTime());
                table.setData(JsonUtils.toJson(item));
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        return list;
    }

    private Item toItem(Table table) {
        if (table == null) {
            return null;
        }
        // Deserializes the stored JSON into itemClass; the cast to Item is unchecked.
        return (Item) JsonUtils.fromJson(table.getData(), itemClass);
    }

    /**
     * Matches a row by exact time and replaces only its JSON; when no row has that time nothing
     * changes, and exceptions are printed rather than thrown.
     */
    public void updateItem(long time, Item item) {
        try {
            String jsonStr = JsonUtils.toJson(item);
            Table table = new Select()
                    .from(tableClass)
                    .where(new LongProperty(tableClass, "time").eq(time))
                    .querySingle();
            if (table != null) {
                table.setData(jsonStr);
                table.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
