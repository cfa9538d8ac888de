/*
 * Spring SqlMapClientTemplate that adds paginated queries carrying a known or unknown record
 * count. afterPropertiesSet copies the parent's private lazy-loading flag, and the paged query
 * methods refuse to run unless that flag is true. Each paged call wraps the parameter in a
 * PagedParameter and runs the iBATIS queryForPaginatedList inside Spring's execute callback.
 */
package com.callaria.component.pagination.spring;

import com.callaria.component.pagination.PagedParameter;
import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;

import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.orm.ibatis.SqlMapClientCallback;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * 基于spring的，支持分页的SqlMapClientTemplate
 *
 */
public class PageSupportSqlMapClientTemplate extends SqlMapClientTemplate {
	// No initializer: the super constructors run afterPropertiesSet, which sets this field first.
	boolean lazyLoadingAvailable;

	public PageSupportSqlMapClientTemplate() {
		super();
	}

	public PageSupportSqlMapClientTemplate(SqlMapClient sqlMapClient) {
		super(sqlMapClient);
	}

	public PageSupportSqlMapClientTemplate(DataSource dataSource,
			SqlMapClient sqlMapClient) {
		super(dataSource, sqlMapClient);
	}

	public void afterPropertiesSet() {
		// The parent works out its own flag here, so this must run before the flag is copied
		// below.
		super.afterPropertiesSet();
		Class superClass = getClass().getSuperclass();
		// lazyLoadingAvailable字段是private
		// 并且没有提供get方法，必须使用反射
		try {
			Field field = superClass.getDeclaredField("lazyLoadingAvailable");
			if (field != null) {
				field.setAccessible(true);
				lazyLoadingAvailable = field.getBoolean(this);
			}
		} catch (Exception e) {
			// If the field cannot be read, lazy loading counts as available only when the client
			// is an ExtendedSqlMapClient whose delegate has a transaction manager; otherwise the
			// flag is left unchanged.
			if (super.getSqlMapClient() instanceof ExtendedSqlMapClient) {
				lazyLoadingAvailable = ((ExtendedSqlMapClient) super
						.getSqlMapClient()).getDelegate().getTxManager() != null;
			}
		}
	}

	/**
	 * Form with no query parameter; the null is still wrapped in a PagedParameter further down.
	 */
	public PaginatedList queryForPaginatedList(String statementName, final int pageSize) throws DataAccessException {
		return queryForPaginatedList(statementName, null, pageSize);
	}
	
	public PaginatedList queryForPaginatedList(String statementName, Object parameterObject, final int pageSize)
			throws DataAccessException {
		// The record count is passed on as unknown, so the count is worked out or taken from the
		// cache.
		return queryForPaginatedList(statementName, parameterObject, pageSize, PagedParameter.NEED_RECORD_COUNT);
	}
	
	/**
	 * Execute a query for a list of objects respecting the page support.
	 */
	public PaginatedList queryForPaginatedList(final String statementName, Object parameterObject, final int pageSize, final int recordCount)
			throws DataAccessException {
		// Fails fast with Spring's usage exception instead of returning a lazily loaded list.
		if (!this.lazyLoadingAvailable) {
			throw new InvalidDataAccessApiUsageException(
					"SqlMapClient needs to have DataSource to allow for lazy "
							+ "loading - specify SqlMapClientFactoryBean's "
							+ "'dataSource' property");
		}
		// The record count travels inside the parameter object, so the statement receives the
		// PagedParameter, not the caller's object.
		PagedParameter param = new PagedParameter(parameterObject,recordCount);
		// execute supplies a Spring-managed SqlMapExecutor and turns any SQLException into a
		// DataAccessException.
		return (PaginatedList) execute(new SqlMapClientCallback() {
			public Object doInSqlMapClient(SqlMapExecutor executor)
					throws SQLException {
				return executor.queryForPaginatedList(statementName, param,
						pageSize);
			}
		});
	}	
}
