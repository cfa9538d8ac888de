/*
 * Wraps an arbitrary SQL query for Oracle row-range paging and for row counting; null SQL yields
 * null.
 */
package com.callaria.component.pagination.ibatis.pagedsql;

public class OraclePagedSqlGenerator implements PagedSqlGenerator {
  public OraclePagedSqlGenerator() {
  }

  public String convert2PagedSql(String origSql, int firstRow, int lastRow) {
    if (origSql == null) return null;
    StringBuffer sb = new StringBuffer();
    // The inner query numbers the rows and keeps rownum <= lastRow, and the outer query keeps
    // rownum_ >= firstRow, so firstRow 11 with lastRow 20 returns rows 11 to 20.
    sb.append("select * from (select x.*, rownum rownum_ from(");
    sb.append(origSql);
    sb.append(") x where rownum <= ").append(lastRow);
    sb.append(" ) where rownum_ >= ").append(firstRow);

    return sb.toString();
  }

  public String convert2PagedCountSql(String origSql) {
    if (origSql == null) return null;
    StringBuffer sb = new StringBuffer();
    sb.append("select count(*) count from (");
    sb.append(origSql);
    sb.append(" )");
    return sb.toString();
  }
}
