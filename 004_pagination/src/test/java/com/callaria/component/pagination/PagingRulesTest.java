/*
 * Checks paging rules without a database. An in-memory provider serves numbered rows to
 * DefaultPagedList, so navigation, clamping, empty lists and constructor checks can be traced with
 * plain numbers. PageInfoWrapper is checked for how it derives the current page, for being kept
 * per thread, and for the shared DEF_NONE_PAGED default that ignores setters. The last test clears
 * the factory's cached generator by reflection, so that the database type is read again.
 */
package com.callaria.component.pagination;

import static org.junit.Assert.*;

import com.callaria.component.pagination.ibatis.SqlMapClientBuilder;
import com.callaria.component.pagination.ibatis.pagedsql.OraclePagedSqlGenerator;
import com.callaria.component.pagination.ibatis.pagedsql.PagedSqlGeneratorFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** DefaultPagedList, PageInfoWrapper and PagedSqlGeneratorFactory rules */
public class PagingRulesTest {

	/** Rows 1..count, each row its own number */
	static PagedDataProvider rows(final int count) {
		// Row numbers start at 1 and each row's value is its own number. A request past the count
		// is cut at count, so with 25 rows the third page of 10 gets only 21 to 25.
		return new PagedDataProvider() {
			public int getRecordsCount() {
				return count;
			}

			public List getRangedData(int firstRow, int lastRow) {
				List<Integer> l = new ArrayList<Integer>();
				for (int i = firstRow; i <= Math.min(lastRow, count); i++)
					l.add(i);
				return l;
			}
		};
	}

	@Test
	public void navigatesAndClampsPages() throws Exception {
		// 25 rows at 10 per page give 3 pages. The list is moved to page 0 before its position is
		// checked.
		DefaultPagedList list = new DefaultPagedList(rows(25), 10);
		assertEquals(3, list.getPagesCount());
		list.gotoPage(0);
		assertTrue(list.isFirstPage());
		assertFalse(list.isMiddlePage());
		assertFalse(list.previousPage());
		assertTrue(list.nextPage());
		assertTrue(list.isMiddlePage());
		assertEquals(11, list.get(0));
		// An index past the last page is clamped to the last page, here 2. That page holds 5 rows,
		// and no next page exists.
		list.gotoPage(9);
		assertEquals(2, list.getPageIndex());
		assertTrue(list.isLastPage());
		assertFalse(list.isMiddlePage());
		assertFalse(list.nextPage());
		assertEquals(5, list.size());
		assertTrue(list.previousPage());
		// Going back from page 2 to page 1 gives rows 11 to 20, so position 9 holds 20.
		assertEquals(20, list.get(9));
	}

	@Test
	public void anEmptyListHasNoPages() throws Exception {
		// With zero rows there are zero pages, yet the list counts as being on its last page with
		// no next page. The shared EMPTY_PAGEDLIST behaves the same way.
		DefaultPagedList list = new DefaultPagedList(rows(0), 10);
		list.gotoPage(0);
		assertEquals(0, list.getPagesCount());
		assertTrue(list.isEmpty());
		assertTrue(list.isLastPage());
		assertFalse(list.isNextPageAvailable());
		assertEquals(0, PagedList.EMPTY_PAGEDLIST.getPagesCount());
		assertFalse(PagedList.EMPTY_PAGEDLIST.nextPage());
	}

	@Test
	public void refusesNoProviderOrPageSizeBelowOne() throws Exception {
		// A null provider is refused with NullPointerException, and a page size of 0 with
		// IllegalArgumentException.
		try {
			new DefaultPagedList(null, 10);
			fail();
		} catch (NullPointerException expected) {
		}
		try {
			new DefaultPagedList(rows(1), 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void keepsPageInfoPerThread() throws Exception {
		// Constructing a PageInfoWrapper makes it the current page info of this thread, and it
		// asks for a count by default.
		PageInfoWrapper info = new PageInfoWrapper(0, 20);
		assertSame(info, PageInfoWrapper.getCurrentPageInfo());
		assertTrue(info.isNeedCount());
		// The page comes from the start row divided by the page size: 45 / 20 gives page 2.
		info.setStart(45);
		assertEquals(2, info.getCurPage());
		info.setNeedCount(false);
		// With counting switched off, the record count reads 0.
		assertEquals(0, info.getRecordCount());
		// With page size 0, setting a start row throws instead of dividing by zero.
		info.setPageSize(0);
		try {
			info.setStart(5);
			fail();
		} catch (RuntimeException expected) {
		}
		// A thread that never built a wrapper sees the shared DEF_NONE_PAGED default.
		final PageInfoWrapper[] other = new PageInfoWrapper[1];
		Thread t = new Thread() {
			public void run() {
				other[0] = PageInfoWrapper.getCurrentPageInfo();
			}
		};
		t.start();
		t.join();
		assertSame(PageInfoWrapper.DEF_NONE_PAGED, other[0]);
		// Setters on the shared default leave it unchanged: it still asks for a count, stays on
		// page 0 and keeps the NONE_PAGED size.
		PageInfoWrapper.DEF_NONE_PAGED.setCurPage(3);
		PageInfoWrapper.DEF_NONE_PAGED.setPageSize(5);
		PageInfoWrapper.DEF_NONE_PAGED.setRecordCount(7);
		assertTrue(PageInfoWrapper.DEF_NONE_PAGED.isNeedCount());
		assertEquals(0, PageInfoWrapper.DEF_NONE_PAGED.getCurPage());
		assertEquals(PageInfoWrapper.NONE_PAGED, PageInfoWrapper.DEF_NONE_PAGED.getPageSize());
	}

	@Test
	public void generatesPagedSqlByDatabaseType() throws Exception {
		// The factory keeps its generator in a static field. Clearing it by reflection makes the
		// next call read the database type again.
		Field cached = PagedSqlGeneratorFactory.class.getDeclaredField("pagedSqlGenerator");
		cached.setAccessible(true);
		String type = SqlMapClientBuilder.getDbType();
		try {
			// With no database type set, the factory throws. With "oracle" set, it returns the
			// Oracle generator.
			cached.set(null, null);
			new SqlMapClientBuilder().setDbType(null);
			try {
				PagedSqlGeneratorFactory.getPagedSqlGenerator();
				fail();
			} catch (RuntimeException expected) {
			}
			new SqlMapClientBuilder().setDbType("oracle");
			assertTrue(PagedSqlGeneratorFactory.getPagedSqlGenerator() instanceof OraclePagedSqlGenerator);
		} finally {
			// Puts back the database type this test found, so later tests run with the configured
			// type.
			new SqlMapClientBuilder().setDbType(type);
		}
	}
}
