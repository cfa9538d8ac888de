package com.callaria.component.pagination;

import java.util.List;

/**
 * Supplies a total count and 1-based inclusive row ranges for paging.
 */
public interface PagedDataProvider {
  /**
   * 获取数据记录总数
   * @return int 返回记录总数
   */
  int getRecordsCount();

  /**
   * 从firstRow到lastRow的查询数据。
   * 其中firstRow取值为{1...RecordCount}
   * @param firstRow int 首行
   * @param lastRow int 末行
   * @return List 返回查询后形成的数据列表
   */
  List getRangedData(int firstRow, int lastRow);
}
