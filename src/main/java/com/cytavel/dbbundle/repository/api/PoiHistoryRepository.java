/*
 * Declares storage for POI history records: saving from a JSON result, one record or many, listing
 * with a limit, trimming by offset, clearing, and exporting the recent ones as JSON.
 */
package com.cytavel.dbbundle.repository.api;

import com.cytavel.dbbundle.model.poi.PoiRecord;

import java.util.List;

/**
 * POI 历史记录仓库
 */
public interface PoiHistoryRepository {

    void saveFromJson(String result);

    void saveOne(PoiRecord poiRecord);

    void saveAll(List<PoiRecord> recordList);

    List<PoiRecord> listRecent(int limit);

    void trimToOffset(int offset);

    void clearAll();

    String getRecentAsJson();
}
