package com.callaria.component.pagination.ibatis.pagedsql;

/**
 * 将普通的查询语句SQL转换为分页查询SQL
 */
public interface PagedSqlGenerator {
  /**
   * 将原始的SQL转换为分页SQL。分页SQL使用规范行号来查询，即1,2,3...
   * @param origSql String 原始SQL
   * @param firstRow int 要查询的起始行
   * @param lastRow int 要查询的末尾行
   * @return String 返回分页查询的SQL语句
   */
  String convert2PagedSql(String origSql, int firstRow, int lastRow);

  /**
   * 创建返回总行数的SQL语句
   * @param origSql String 原始SQL
   * @return String 返回总行数的SQL语句
   */
  String convert2PagedCountSql(String origSql);
}
