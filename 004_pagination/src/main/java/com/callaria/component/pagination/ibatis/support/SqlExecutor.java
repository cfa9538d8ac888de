package com.callaria.component.pagination.ibatis.support;

import com.callaria.component.pagination.ibatis.IbatisPagedDataProvider;
import com.callaria.component.pagination.ibatis.pagedsql.PagedSqlGenerator;
import com.callaria.component.pagination.ibatis.pagedsql.PagedSqlGeneratorFactory;
import com.ibatis.sqlmap.engine.mapping.statement.RowHandlerCallback;
import com.ibatis.sqlmap.engine.scope.RequestScope;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 支持分页的SqlExecutor：按数据库类型把查询改写为分页SQL或统计总数的SQL
 */
public class SqlExecutor extends com.ibatis.sqlmap.engine.execution.SqlExecutor {

	/**
	 * While a paged provider asks for the total, the statement runs as a count query and no row
	 * reaches the callback. A query given rows (skipResults is the 1-based first row and
	 * maxResults the last) runs as the paged SQL; any other query runs unchanged.
	 */
	public void executeQuery(RequestScope request, Connection conn, String sql, Object[] parameters,
			int skipResults, int maxResults, RowHandlerCallback callback) throws SQLException {
		// In this branch the callback is never called, so the caller gets the total and no rows.
		// The count SQL is built from the same sql and gets the same parameters, so its
		// placeholders must match.
		if (IbatisPagedDataProvider.isNeedRecordsCount()) {
			IbatisPagedDataProvider.setRecordsCount(executeCount(request, conn,
					getPagedSqlGenerator().convert2PagedCountSql(sql), parameters));
		} else if (skipResults == NO_SKIPPED_RESULTS && maxResults == NO_MAXIMUM_RESULTS) {
			super.executeQuery(request, conn, sql, parameters, skipResults, maxResults, callback);
		} else {
			// Skip and max go to the superclass as "none" because the paged SQL already limits the
			// rows. Passing them on would make it skip rows a second time.
			super.executeQuery(request, conn,
					getPagedSqlGenerator().convert2PagedSql(sql, skipResults, maxResults), parameters,
					NO_SKIPPED_RESULTS, NO_MAXIMUM_RESULTS, callback);
		}
	}

	/**
	 * The generator comes from the factory on each call, so a change of database type is seen by
	 * the next query.
	 */
	private PagedSqlGenerator getPagedSqlGenerator() {
		return PagedSqlGeneratorFactory.getPagedSqlGenerator();
	}

	/**
	 * The total is the first column of the first row. The statement's parameter map binds the
	 * parameters, so they keep the order of the original query.
	 */
	private int executeCount(RequestScope request, Connection conn, String sql, Object[] parameters)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		// The statement and the result set are closed even when binding or reading fails.
		try {
			request.getParameterMap().setParameters(request, ps, parameters);
			ResultSet rs = ps.executeQuery();
			try {
				rs.next();
				return rs.getInt(1);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
