/*
 * Defines a paged list on top of iBATIS's PaginatedList, adding total record and page counts, with
 * zero-based page numbering starting at PAGE_FIRST and a shared empty instance.
 */
package com.callaria.component.pagination;

import com.ibatis.common.util.PaginatedList;

import java.util.ArrayList;

/**
 * 分页列表接口。分页方式不是一次性返回整个列表，
 * 而是应用程序可以从中获取每页的记录
 */
public interface PagedList extends PaginatedList {
  int PAGE_FIRST = 0;
  /**
   * One shared Empty_PagedList whose navigation methods report no pages and whose gotoPage does
   * nothing.
   */
  PagedList EMPTY_PAGEDLIST = new Empty_PagedList();
  int getRecordsCount();
  int getPagesCount();

  /**
   * 空分页列表对象
   */
  class Empty_PagedList extends ArrayList implements PagedList {
    public int getPageIndex() {
      return 0;
    }

    public int getPageSize() {
      return 0;
    }

    public void gotoPage(int pageNumber) {
    }

    public boolean isFirstPage() {
      // Even the first-page and last-page checks return false, so callers cannot treat it as a
      // one-page list.
      return false;
    }

    public boolean isLastPage() {
      return false;
    }

    public boolean isMiddlePage() {
      return false;
    }

    public boolean isNextPageAvailable() {
      return false;
    }

    public boolean isPreviousPageAvailable() {
      return false;
    }

    public boolean nextPage() {
      return false;
    }

    public boolean previousPage() {
      return false;
    }

    public int getRecordsCount() {
      return 0;
    }

    public int getPagesCount() {
      return 0;
    }
  }


}
