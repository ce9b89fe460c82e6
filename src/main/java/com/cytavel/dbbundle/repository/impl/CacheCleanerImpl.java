/*
 * Empties single DBFlow tables on request and updates the response time on a stored TimedRecord.
 * Each clear method deletes all rows of one table on the caller's thread, with no filter by user.
 */
package com.cytavel.dbbundle.repository.impl;

import com.cytavel.dbbundle.electricridehistory.ElectricRideHistory;
import com.cytavel.dbbundle.model.order.OrderRecord;
import com.cytavel.dbbundle.storage.AccountEntity;
import com.cytavel.dbbundle.storage.ConfigEntity;
import com.cytavel.dbbundle.storage.RedPacketHistory;
import com.cytavel.dbbundle.storage.SettingsEntity;
import com.cytavel.dbbundle.storage.TicketEntity;
import com.cytavel.dbbundle.model.timed.TimedRecord;
import com.cytavel.dbbundle.repository.api.CacheCleaner;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;

/**
 * 缓存清理
 */
public class CacheCleanerImpl implements CacheCleaner {

    @Override
    public void clearUserEntities() {
        // Delete.tables takes a varargs list and Delete.table takes a single class. Both remove
        // every row of the table.
        Delete.tables(AccountEntity.class);
    }

    @Override
    public void clearSettings() {
        Delete.tables(SettingsEntity.class);
    }

    @Override
    public void clearOrderRecords() {
        Delete.tables(OrderRecord.class);
    }

    @Override
    public void clearLocations() {
        Delete.table(RedPacketHistory.class);
    }

    @Override
    public void clearAppRecords() {
        Delete.table(ElectricRideHistory.class);
    }

    @Override
    public void clearConfigs() {
        Delete.table(ConfigEntity.class);
    }

    @Override
    public void clearTickets() {
        Delete.table(TicketEntity.class);
    }

    @Override
    public void clearTimedRecords() {
        Delete.table(TimedRecord.class);
    }

    /**
     * Looks up the first TimedRecord whose "time" column equals startTime and stores the response
     * time on it. When no row matches, nothing changes. Any database error is printed and
     * swallowed, so callers never see it.
     */
    @Override
    public void updateTimedRecord(long startTime, String responReceiveTime) {
        try{
            TimedRecord record = new Select().from(TimedRecord.class)
                    .where(new LongProperty(TimedRecord.class,"time").eq(startTime))
                    .querySingle();
            if(record!=null){
                record.setResponseReceiveTime(responReceiveTime);
                record.update();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
