/*
 * Declares separate clearing operations per kind of cached data, plus updateTimedRecord, whose two
 * arguments line up with TimedRecord's time and response fields.
 */
package com.cytavel.dbbundle.repository.api;

/**
 * 缓存清理
 */
public interface CacheCleaner {

    void clearUserEntities();

    void clearSettings();

    void clearOrderRecords();

    void clearLocations();

    void clearAppRecords();

    void clearConfigs();

    void clearTickets();

    void clearTimedRecords();

    void updateTimedRecord(long startTime, String responReceiveTime);
}
