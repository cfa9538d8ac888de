package com.callaria.component.bizcode.dao;

import org.springframework.dao.DataAccessException;

/**
 * 基础数据访问接口,定义基本的crud数据访问操作.
 * 
 * <T>操作的数据对象类型
 * <E>T对应的主键类型
 */
public interface BaseEnityDao<T, E> {

	/**
	 * 持久化数据操作.
	 * 
	 * @param entity
	 * @throws DataAccessException
	 */
	public abstract void insert(T entity) throws DataAccessException;

	/**
	 * 根据主键更新数据.
	 * 
	 * @param entity
	 * @throws DataAccessException
	 */
	public abstract int updateByPrimaryKey(T entity) throws DataAccessException;

	/**
	 * 返回数据对象.
	 * 
	 * @param e
	 * @return
	 * @throws DataAccessException
	 */
	public abstract T selectByPrimaryKey(E e) throws DataAccessException;

	/**
	 * 根据主键删除行.
	 * 
	 * @param e
	 * @throws DataAccessException
	 */
	public abstract int deleteByPrimaryKey(E e) throws DataAccessException;

	/**
	 * 删除行(传入已知要删除的对象)
	 * 
	 * @param entity
	 * @throws DataAccessException
	 */
	public abstract int delete(T entity) throws DataAccessException;
}
