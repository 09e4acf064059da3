/*
 * Mutable holder for one history row, carrying its id, type, date and result all as strings. Each
 * field stays null until its setter runs, so code that fills an entry from a query must set every
 * field it later reads.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

/**
 * One stored scan of the history table.
 */
public class HistoryEntry {
    private String id, type, date, result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
