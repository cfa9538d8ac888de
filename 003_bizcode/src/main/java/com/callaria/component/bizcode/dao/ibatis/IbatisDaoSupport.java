/*
 * Supplies generic CRUD for iBATIS DAOs. Each method runs the statement named by the subclass
 * namespace plus a fixed id ("insert", "updateByPrimaryKey", "selectByPrimaryKey",
 * "deleteByPrimaryKey"), so each mapping file must define those ids. delete passes the whole
 * entity to the deleteByPrimaryKey statement.
 */
package com.callaria.component.bizcode.dao.ibatis;

import com.callaria.component.bizcode.dao.BaseEnityDao;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * IbatisDao实现和其基本操作，具体处理实体类的接口实现类都应该继承该类.
 * 
 * 
 * <T>等同于BaseEnityDao接口的定义
 * <E>等同于BaseEnityDao接口的定义
 */

public abstract class IbatisDaoSupport<T, E> extends SqlMapClientDaoSupport implements BaseEnityDao<T, E> {

	public void insert(T entity) throws DataAccessException {

		getSqlMapClientTemplate().insert(getNameSpace() + "insert", entity);
	}

	public int updateByPrimaryKey(T entity) throws DataAccessException {

		return getSqlMapClientTemplate().update(getNameSpace() + "updateByPrimaryKey", entity);
	}

	/**
	 * {@inheritDoc}
	 */

	public T selectByPrimaryKey(E e) throws DataAccessException {

		// Unchecked cast: the statement's result mapping must produce a T.
		return (T) getSqlMapClientTemplate().queryForObject(getNameSpace() + "selectByPrimaryKey", e);
	}

	public int deleteByPrimaryKey(E e) throws DataAccessException {

		return getSqlMapClientTemplate().delete(getNameSpace() + "deleteByPrimaryKey", e);
	}

	/**
	 * 供子类实现，返回sql映射的命名空间前缀.
	 */
	public abstract String getNameSpace();

	public int delete(T entity) throws DataAccessException {

		// Every failure is rethrown unchecked. A message containing the Oracle error ORA-02292,
		// which reports child rows that still reference the record, is replaced by a fixed "record
		// is referenced" message that does not keep the cause.
		try {
			return getSqlMapClientTemplate().delete(getNameSpace() + "deleteByPrimaryKey", entity);
		} catch (Throwable e) {
			String msg = e.getMessage();
			if (null != msg) {
				if (msg.indexOf("ORA-02292") > -1) {
					throw new RuntimeException("该记录已经被引用,不允许删除!");
				}
				throw new RuntimeException(e);
			} else {
				throw new RuntimeException(e);
			}
		}
	}
}
