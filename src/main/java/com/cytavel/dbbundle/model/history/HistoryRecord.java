/*
 * Callers read and write the public fields directly. id and updateTime default to 0, and the text
 * fields to null, until they are set.
 */
package com.cytavel.dbbundle.model.history;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of `history_record`: one entry of a history list (historyType), unique by recordKey within
 * groupKey; updateTime orders the list.
 */
public class HistoryRecord extends BaseModel {
    public static final String TABLE_NAME = "history_record";

    public long id;
    public String recordKey;
    public String groupKey;
    public String historyType;
    public String content;
    public long updateTime;
}
