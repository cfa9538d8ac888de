/*
 * Returns the DAO's SqlMapClientTemplate typed as PageSupportSqlMapClientTemplate; the cast throws
 * ClassCastException unless such a template has been configured.
 */
package com.callaria.component.pagination.ibatis;

import com.callaria.component.pagination.spring.PageSupportSqlMapClientTemplate;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class PagedSqlMapClientDaoSupport extends SqlMapClientDaoSupport {

  public PageSupportSqlMapClientTemplate getPagedSqlMapClientTemplate() {
    return (PageSupportSqlMapClientTemplate)
        super.getSqlMapClientTemplate();
  }

}
