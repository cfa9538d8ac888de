/*
 * Lazily creates and caches one PagedSqlGenerator, chosen by the database type that
 * SqlMapClientBuilder.getDbType() reports.
 */
package com.callaria.component.pagination.ibatis.pagedsql;

import com.callaria.component.pagination.ibatis.SqlMapClientBuilder;

/**
 * 负责创建PagedSqlGenerator对象
 * @see PagedSqlGenerator
 */
public class PagedSqlGeneratorFactory {
  private static PagedSqlGenerator pagedSqlGenerator;

  private PagedSqlGeneratorFactory() {
  }

  /**
   * 创建PagedSqlGenerator对象
   * @return PagedSqlGenerator 返回转换器
   */
  public static PagedSqlGenerator getPagedSqlGenerator() {
    if (pagedSqlGenerator == null) {
      if (SqlMapClientBuilder.getDbType() == null)
        throw new RuntimeException("请设置数据库类型,以便创建正确的PagedSql类型!");
      // Only "oracle", in any letter case, yields a generator; any other type returns null and
      // leaves the cache empty, so every later call checks again.
      if ("oracle".equalsIgnoreCase(SqlMapClientBuilder.getDbType()))
        pagedSqlGenerator = new OraclePagedSqlGenerator();
    }
    return pagedSqlGenerator;
  }
}
