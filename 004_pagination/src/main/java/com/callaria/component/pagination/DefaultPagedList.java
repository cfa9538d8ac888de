/*
 * Presents one page of records at a time as a java.util.List, fetching each page on demand from a
 * PagedDataProvider. The constructor asks the provider for the total record count and derives the
 * page count, but it loads no rows. gotoPage, nextPage or previousPage fetch a page and keep it in
 * currentPageList, and every List method then delegates to that page. Page indexes are zero-based
 * while provider rows start at 1, so getList converts between them.
 */
package com.callaria.component.pagination;

import java.sql.SQLException;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DefaultPagedList extends AbstractList implements PagedList {
  protected PagedDataProvider pagedDataProvider;
  protected int pageSize;
  /**
   * Zero-based index of the current page; starts at PAGE_FIRST and changes only in gotoPage, after
   * a page has been fetched.
   */
  protected int index;
  protected int recordsCount = -1;
  protected int pageCount = 0;
  /**
   * Rows of the current page; this stays null until the first gotoPage, so every delegating List
   * method needs a page loaded first or throws NullPointerException.
   */
  protected List currentPageList;

  /**
   * 构造函数
   *
   * @param pagedDataProvider PagedDataProvider  用于提供分页数据
   * @param pageSize int  指定每页大小
   * @throws SQLException 如果发生SQL异常则抛出该异常
   */
  public DefaultPagedList(PagedDataProvider pagedDataProvider, int pageSize) throws SQLException {
    if (pagedDataProvider == null)
      throw new NullPointerException("无效参数：pagedDataProvider不允许为null");
    if (pageSize <= 0)
      throw new IllegalArgumentException("无效参数：pageSize的值必须大于0！");

    this.pagedDataProvider = pagedDataProvider;
    this.pageSize = pageSize;
    this.index = PAGE_FIRST;
    setupPageCount();
  }

  public int getRecordsCount() {
    return recordsCount;
  }

  private void setupPageCount() throws SQLException {
    this.recordsCount = this.pagedDataProvider.getRecordsCount();
    // With zero records pageCount stays 0; otherwise the division rounds up, e.g. 25 records at
    // size 10 give 3 pages.
    if (this.recordsCount != 0)
      pageCount = (int) Math.ceil((float) this.recordsCount / pageSize);
  }

  public int getPagesCount() {
    return this.pageCount;
  }

  public boolean isLastPage() {
    // With pageCount 0 this compares against -1, so a list with no records counts as being on its
    // last page.
    return index >= this.pageCount - 1;
  }

  public boolean isMiddlePage() {
    return index > PAGE_FIRST && index < pageCount - 1;
  }

  public boolean isNextPageAvailable() {
    return index < this.pageCount - 1;
  }

  public boolean isPreviousPageAvailable() {
    return index > PAGE_FIRST;
  }

  private List getList(int pageNumber) throws RuntimeException {
    // Example: page 2 at size 10 asks the provider for rows 21 to 30.
    int start = pageNumber * pageSize + 1/*PagedDataProvider的第一行记录索引为1*/;
    int end = (pageNumber + 1) * pageSize;
    return pagedDataProvider.getRangedData(start, end);
  }

  public int getPageIndex() {
    return index;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void gotoPage(int pageNumber) {
    // Skips refetching only when the requested page is already loaded; the constructor sets index
    // 0 without loading, so the first gotoPage(0) still fetches.
    if (index == pageNumber && currentPageList != null) return;
    // Page numbers past the end are pulled back to the last page, e.g. 5 with 3 pages becomes 2;
    // with no pages nothing is clamped.
    if (pageCount > 0 && pageNumber >= pageCount)
      pageNumber = pageCount - 1;
    // Fetching before updating index means a provider exception leaves both the previous page and
    // index unchanged.
    currentPageList = getList(pageNumber);
    index = pageNumber;
  }

  public boolean isFirstPage() {
    return index == PAGE_FIRST;
  }

  public boolean nextPage() {
    // Returns whether the page moved; on the last page nothing is fetched.
    if (isNextPageAvailable()) {
      gotoPage(index + 1);
      return true;
    }
    return false;
  }

  public boolean previousPage() {
    if (isPreviousPageAvailable()) {
      gotoPage(index - 1);
      return true;
    }
    return false;
  }

  public void add(int index, Object element) {
    currentPageList.add(index, element);
  }

  public boolean add(Object o) {
    return currentPageList.add(o);
  }

  public boolean addAll(Collection c) {
    return currentPageList.addAll(c);
  }

  public boolean addAll(int index, Collection c) {
    return currentPageList.addAll(index, c);
  }

  public void clear() {
    currentPageList.clear();
  }

  public boolean contains(Object o) {
    return currentPageList.contains(o);
  }

  public boolean containsAll(Collection c) {
    return currentPageList.containsAll(c);
  }

  public Object get(int index) {
    return currentPageList.get(index);
  }

  public int indexOf(Object o) {
    return currentPageList.indexOf(o);
  }

  public boolean isEmpty() {
    return currentPageList.isEmpty();
  }

  public Iterator iterator() {
    return currentPageList.iterator();
  }

  public int lastIndexOf(Object o) {
    return currentPageList.lastIndexOf(o);
  }

  public ListIterator listIterator() {
    return currentPageList.listIterator();
  }

  public ListIterator listIterator(int index) {
    return currentPageList.listIterator(index);
  }

  public Object remove(int index) {
    return currentPageList.remove(index);
  }

  public boolean remove(Object o) {
    return currentPageList.remove(o);
  }

  public boolean removeAll(Collection c) {
    return currentPageList.removeAll(c);
  }

  public boolean retainAll(Collection c) {
    return currentPageList.retainAll(c);
  }

  public Object set(int index, Object element) {
    return currentPageList.set(index, element);
  }

  public int size() {
    return currentPageList.size();
  }

  public List subList(int fromIndex, int toIndex) {
    return currentPageList.subList(fromIndex, toIndex);
  }

  public Object[] toArray() {
    return currentPageList.toArray();
  }

  public Object[] toArray(Object[] a) {
    return currentPageList.toArray(a);
  }
}
