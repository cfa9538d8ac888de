/*
 * Pairs a query parameter with a total record count that is already known, or with
 * NEED_RECORD_COUNT (-1) when the count still has to be queried.
 */
package com.callaria.component.pagination;

public class PagedParameter {
    /**
     * 指明需要附加查询记录总数
     */
    public static final int NEED_RECORD_COUNT = -1;

    private Object data;
    private int recordCount;

    public PagedParameter(Object data, int recordCount) {
        this.data = data;
        this.recordCount = recordCount;
    }

    public Object getData() {
        return data;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public boolean isNeedRecordCount() {
        return recordCount == NEED_RECORD_COUNT;
    }
}
