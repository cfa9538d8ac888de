/*
 * Spring factory bean that builds the iBATIS SqlMapClient with a parser whose executor delegate is
 * the paging SqlMapExecutorDelegate. setDbType stores the database type in a static field that any
 * code in the JVM reads through getDbType; it is null until Spring sets the property.
 * buildSqlMapClient parses each config resource and returns the client from the last one.
 */
package com.callaria.component.pagination.ibatis;

import com.callaria.component.pagination.ibatis.support.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.builder.xml.SqlMapConfigParser;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.springframework.core.NestedIOException;
import org.springframework.core.io.Resource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * 创建支持分页的SqlMapClient：解析配置时装入分页用的{@link SqlMapExecutorDelegate}，
 * 并保存数据库类型供{@link com.callaria.component.pagination.ibatis.pagedsql.PagedSqlGeneratorFactory}使用
 */
public class SqlMapClientBuilder extends SqlMapClientFactoryBean {

	/**
	 * Static, so one value serves every builder and reader in the JVM, and the last value set
	 * wins.
	 */
	private static String dbType;

	public static String getDbType() {
		return dbType;
	}

	/**
	 * The type is kept for the whole JVM, e.g. "oracle".
	 */
	public void setDbType(String type) {
		dbType = type;
	}

	protected SqlMapClient buildSqlMapClient(Resource[] configLocations, Resource[] mappingLocations,
			Properties properties) throws IOException {
		// At least one config resource is needed, since the client comes only from parsing.
		if (configLocations == null || configLocations.length == 0)
			throw new IllegalArgumentException("At least 1 'configLocation' entry is required");
		SqlMapClient client = null;
		SqlMapConfigParser configParser = new PagedSqlMapConfigParser();
		// Every resource goes through the same parser, and the client from the last parse is
		// returned.
		for (Resource configLocation : configLocations) {
			InputStream is = configLocation.getInputStream();
			try {
				client = configParser.parse(is, properties);
			} catch (RuntimeException ex) {
				// A parse failure is wrapped with the resource's name, and the finally block
				// closes the stream in either case.
				throw new NestedIOException("Failed to parse config resource: " + configLocation, ex);
			} finally {
				is.close();
			}
		}
		return client;
	}

	/**
	 * iBATIS 2.3.0 creates its delegate and client in the parser's constructor; they are replaced
	 * here, before anything is parsed.
	 */
	private static class PagedSqlMapConfigParser extends SqlMapConfigParser {
		PagedSqlMapConfigParser() {
			// The type handler factory and the client are taken from the new delegate. Otherwise
			// they would still point to the delegate that the superclass constructor created.
			vars.delegate = new SqlMapExecutorDelegate();
			vars.typeHandlerFactory = vars.delegate.getTypeHandlerFactory();
			vars.client = new SqlMapClientImpl(vars.delegate);
			try {
				// The default aliases that the superclass constructor registered went into the
				// replaced factory, so they are registered again on the new one. The method is
				// reached through reflection with setAccessible.
				Method register = SqlMapConfigParser.class.getDeclaredMethod("registerDefaultTypeAliases");
				register.setAccessible(true);
				register.invoke(this);
			} catch (Exception e) {
				// Without the default aliases, configs could not be parsed, so the builder fails
				// here.
				throw new IllegalStateException("Cannot register the default type aliases", e);
			}
		}
	}
}
