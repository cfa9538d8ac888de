/*
 * Supplies pages for a paged list by running one iBATIS statement through a SqlMapExecutor. The
 * constructor resolves the total record count. A PagedParameter with a known count supplies it
 * directly. Otherwise the provider registers itself in a thread-local while the statement runs
 * once, so code executing during that query on the same thread can detect the count request with
 * isNeedRecordsCount and report the total with setRecordsCount.
 */
package com.callaria.component.pagination.ibatis;

import com.callaria.component.pagination.PagedDataProvider;
import com.callaria.component.pagination.PagedParameter;
import com.ibatis.sqlmap.client.SqlMapExecutor;

import java.sql.SQLException;
import java.util.List;

public class IbatisPagedDataProvider implements PagedDataProvider {

    private SqlMapExecutor sqlMapExecutor;
    private String statementName;
    private Object parameterObject;
    private PagedParameter parameter;
    private int recordsCount = -1;
    private static ThreadLocal pagedDataProviderHolder = new ThreadLocal();

    public IbatisPagedDataProvider(SqlMapExecutor sqlMapExecutor,
                                   String statementName,
                                   Object parameterObject) throws SQLException {
        this.sqlMapExecutor = sqlMapExecutor;
        this.statementName = statementName;
        // A plain parameter object is wrapped so that its count is queried; either way, only the
        // unwrapped data is passed to the statements.
        if (parameterObject instanceof PagedParameter)
            this.parameter = (PagedParameter) parameterObject;
        else
            this.parameter = new PagedParameter(parameterObject, PagedParameter.NEED_RECORD_COUNT);
        this.parameterObject = parameter.getData();

        resolveRecordsCount();
    }

    protected void resolveRecordsCount() throws SQLException {
        if (parameter.isNeedRecordCount()) {
            pagedDataProviderHolder.set(this);
            try {
                // The result is discarded; recordsCount stays -1 unless setRecordsCount is called
                // during this query, and the finally block clears the registration even when the
                // query throws.
                sqlMapExecutor.queryForObject(statementName, parameterObject, null);
            } finally {
                pagedDataProviderHolder.set(null);
            }
        } else {
            this.recordsCount = parameter.getRecordCount();
        }
    }

    /**
     * 在查询之前调用给函数，如果返回true，则说明在查询处理中应当同时进行查询记录总数的统计
     *
     * @return true  如果需要进行统计则返回true; false 如果不需要统计则返回false
     */
    public static boolean isNeedRecordsCount() {
        return pagedDataProviderHolder.get() != null;
    }

    /**
     * 获取当前PagedDataProvider
     *
     * @return IbatisPagedDataProvider 返回当前IbatisPagedDataProvider对象
     */
    public static IbatisPagedDataProvider getCurrentPagedDataProvider() {
        return (IbatisPagedDataProvider) pagedDataProviderHolder.get();
    }

    /**
     * 设置当前数据提供器的数据记录总数
     *
     * @param count int 指定数据记录总数
     */
    public static void setRecordsCount(int count) {
        // Valid only while resolveRecordsCount's query is running on this thread; at any other
        // time the holder is null and the assignment throws NullPointerException.
        IbatisPagedDataProvider dpl = (IbatisPagedDataProvider) pagedDataProviderHolder.get();
        dpl.recordsCount = count;
    }

    public List getRangedData(int firstRow, int lastRow) {
        try {
            return sqlMapExecutor.queryForList(statementName, parameterObject, firstRow, lastRow);
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method fits the PagedDataProvider signature.
            throw new RuntimeException(e);
        }
    }

    public int getRecordsCount() {
        return recordsCount;
    }
}
