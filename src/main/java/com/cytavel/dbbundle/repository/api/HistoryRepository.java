/*
 * Declares saving HistoryRecord rows singly or in a batch, reading recent entries of one history
 * type up to a limit, and removing all rows.
 */
package com.cytavel.dbbundle.repository.api;

import com.cytavel.dbbundle.model.history.HistoryRecord;

import java.util.List;

/**
 * 历史记录仓库
 */
public interface HistoryRepository {

    void saveOrUpdate(HistoryRecord historyRecord);

    void saveAll(List<HistoryRecord> recordList);

    List<HistoryRecord> listRecent(int limit, String historyType);

    void clearAll();
}
