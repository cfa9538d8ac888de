/*
 * Extends the iBATIS executor delegate so paginated queries return a page-aware list and the total
 * row count of a paged query is cached per statement and parameter. queryForPaginatedList builds a
 * data provider and a page list opened on the wanted page. When a paged provider wants a count,
 * queryForObject reads or stores that count under the statement's cache key. The count goes into
 * the statement's own cache model when reflection can reach it, else into a map held by this
 * delegate.
 */
package com.callaria.component.pagination.ibatis.support;

import com.callaria.component.pagination.DefaultPagedList;
import com.callaria.component.pagination.PageInfoWrapper;
import com.callaria.component.pagination.PagedList;
import com.callaria.component.pagination.ibatis.IbatisPagedDataProvider;
import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.engine.cache.CacheKey;
import com.ibatis.sqlmap.engine.cache.CacheModel;
import com.ibatis.sqlmap.engine.mapping.statement.CachingStatement;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.RequestScope;
import com.ibatis.sqlmap.engine.scope.SessionScope;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 支持分页的SqlMapExecutorDelegate
 *
 */
public class SqlMapExecutorDelegate extends com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate {
	private static final Log log = LogFactory.getLog(SqlMapExecutorDelegate.class);

	/**
	 * 当不用缓存的时候，记录数缓存的map
	 */
	private Map recordsCountCache = Collections.synchronizedMap(new HashMap());
	/**
	 * Pagination executor from this package, created once per delegate.
	 */
	private SqlExecutor sqlExecutor = null;

	public SqlMapExecutorDelegate() {
		super();
		this.sqlExecutor = new SqlExecutor();
	}

	/**
	 * Overrides the inherited getter so statements run through this delegate use the pagination
	 * executor instead of the stock one.
	 */
	public com.ibatis.sqlmap.engine.execution.SqlExecutor getSqlExecutor() {
		return sqlExecutor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate#queryForPaginatedList(com.ibatis.sqlmap.engine.scope.SessionScope,
	 * java.lang.String, java.lang.Object, int)
	 */
	public PaginatedList queryForPaginatedList(SessionScope session,
			String id, Object paramObject, int pageSize) throws SQLException {
		// The provider keeps the session's executor, statement id and parameter so the page list
		// can fetch rows and counts when a page is opened.
		IbatisPagedDataProvider ipdp = new IbatisPagedDataProvider(session
				.getSqlMapExecutor(), id, paramObject);

		PagedList pageList = new DefaultPagedList(ipdp, pageSize);
		// 特殊的pageSize标记值，直接跳到第一页
		if (PageInfoWrapper.NONE_PAGED == pageSize) {
			pageList.gotoPage(0);
		} else {
			// Any other pageSize opens the page number held by
			// PageInfoWrapper.getCurrentPageInfo(), so that page info must be set before this
			// call.
			pageList.gotoPage(PageInfoWrapper.getCurrentPageInfo().getCurPage());
		}
		return pageList;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate#queryForObject(com.ibatis.sqlmap.engine.scope.SessionScope,
	 * java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public Object queryForObject(SessionScope session, String id,
			Object paramObject, Object resultObject) throws SQLException {
		// The normal query runs first; the count handling below only touches caches and never
		// changes the returned result.
		Object result = super.queryForObject(session, id, paramObject,
				resultObject);
		MappedStatement ms = getMappedStatement(id);
		// Count caching runs only while a paged provider wants a count and the statement is a
		// CachingStatement.
		if (IbatisPagedDataProvider.isNeedRecordsCount()
				&& (ms instanceof CachingStatement)) {
			// A request scope is borrowed to build the cache key and handed back in the finally
			// block, even if key building or cache access throws.
			RequestScope request = popRequest(session, ms);

			try {
				CacheKey cacheKey = ms.getCacheKey(request, paramObject);
				// This marker keeps the count entry apart from the statement's cached rows for the
				// same parameter.
				cacheKey.update("recordsCount");
				IbatisPagedDataProvider curPagedDataProvider = IbatisPagedDataProvider
						.getCurrentPagedDataProvider();

				CacheModel cacheModel = getCacheModel((CachingStatement) ms);
				if (cacheModel != null) {
					// A count of -1 means not yet known, so a cached count is copied into the
					// provider; any other value is stored for later queries with the same key.
					if (curPagedDataProvider.getRecordsCount() == -1) {
						Integer count = (Integer) cacheModel.getObject(
								cacheKey);
						if (count != null) {
							IbatisPagedDataProvider.setRecordsCount(count
									.intValue());	
						}
					} else {
						cacheModel.putObject(cacheKey, new Integer(
								curPagedDataProvider.getRecordsCount()));						
					}
				} else {
					// Without a cache model, counts go into this per-delegate map, which has no
					// eviction and is synchronized.
					if (curPagedDataProvider.getRecordsCount() == -1) {
						Integer count = (Integer) recordsCountCache
								.get(cacheKey);
						if (count != null) {
							IbatisPagedDataProvider.setRecordsCount(count
									.intValue());
						}
					} else {
						recordsCountCache.put(cacheKey, new Integer(
								curPagedDataProvider.getRecordsCount()));
					}
				}
			} finally {
				pushRequest(request);
			}
		}
		return result;
	}

	/**
	 * Reads the private cacheModel field inside a privileged block; getDeclaredField looks only at
	 * the runtime class, and any failure is logged and gives null.
	 */
	private CacheModel getCacheModel(final CachingStatement cs) {
		return (CacheModel) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						try {
							Field modelField = cs.getClass()
									.getDeclaredField("cacheModel");
							modelField.setAccessible(true);
							return modelField.get(cs);
						} catch (Exception e) {
							log.error("无法取得CachingStatement的 CacheModel!", e);
							return null;
						}
					}
				});
	}
}
