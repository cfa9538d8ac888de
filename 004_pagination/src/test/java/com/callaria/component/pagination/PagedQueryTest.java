/*
 * Checks paging of dictionary entries through the Spring context in callaria-context.xml. The
 * class setup saves 25 entries under the business name "paged". Each test sets the current
 * thread's page with a new PageInfoWrapper before querying. It then reads counts, page positions
 * and entry codes from the PagedList it gets back. Two tests build their own SqlMapClient: one to
 * compare cached counts, and one to check that a client without a data source is refused.
 */
package com.callaria.component.pagination;

import static org.junit.Assert.*;

import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.logic.BizCodeFacadeMgr;
import com.callaria.component.bizcode.logic.internal.BizCodeMgrFacade;
import com.callaria.component.pagination.spring.PageSupportSqlMapClientTemplate;

import com.callaria.component.pagination.ibatis.PagedSqlMapClientDaoSupport;
import com.callaria.component.pagination.ibatis.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.dao.InvalidDataAccessApiUsageException;

/** PG1 through the shipped context: 25 entries of a dictionary, pages of 10 */
public class PagedQueryTest {
	/**
	 * Every dictionary query here runs this statement, and the parameter bean's business name
	 * decides which entries it returns.
	 */
	static final String ALL = "bizcodemgr.ITIL_BIZCODE.selectAllSubBizCodes";
	static ClassPathXmlApplicationContext ctx;
	static PageSupportSqlMapClientTemplate template;
	/**
	 * Only the business name is set, so queries with this parameter see exactly the 25 "paged"
	 * entries that start saves.
	 */
	static BizCodeBean dictionary = new BizCodeBean();
	static BizCodeMgrFacade mgr;

	@BeforeClass
	public static void start() throws Exception {
		// The context is built once for the whole class, and every count asserted below depends on
		// the 25 entries saved here.
		ctx = new ClassPathXmlApplicationContext("callaria-context.xml");
		template = (PageSupportSqlMapClientTemplate) ctx.getBean("sqlMapClientTemplate");
		mgr = BizCodeFacadeMgr.getInstance().getBizCodeMgrFacade();
		dictionary.setDsBusinessName("paged");
		for (int i = 1; i <= 25; i++)
			add("paged");
	}

	/**
	 * Saves one entry with the given business name through the manager facade, passing null as the
	 * first argument.
	 */
	static void add(String type) throws Exception {
		BizCodeBean b = new BizCodeBean();
		b.setDsBusinessName(type);
		mgr.saveSubBizCode(null, b);
	}

	/**
	 * Builds a client from a classpath config outside the shipped context, calling
	 * afterPropertiesSet before getObject as for a Spring factory bean.
	 */
	static SqlMapClient client(String config, DataSource dataSource) throws Exception {
		SqlMapClientBuilder builder = new SqlMapClientBuilder();
		builder.setConfigLocation(new ClassPathResource(config));
		builder.setDataSource(dataSource);
		builder.afterPropertiesSet();
		return builder.getObject();
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Joins the entries' codes with single spaces and trims the last one, for example "21 22 23 24
	 * 25".
	 */
	static String codes(List<?> page) {
		StringBuilder sb = new StringBuilder();
		for (Object b : page)
			sb.append(((BizCodeBean) b).getDsCode()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void pagesThroughADictionary() {
		// Page indexes start at 0, so index 1 with size 10 is the second page: 25 entries give 3
		// pages, and this page holds codes 11 to 20.
		new PageInfoWrapper(1, 10);
		PagedList list = (PagedList) template.queryForPaginatedList(ALL, dictionary, 10);
		assertEquals(25, list.getRecordsCount());
		assertEquals(3, list.getPagesCount());
		assertEquals(1, list.getPageIndex());
		assertEquals("11 12 13 14 15 16 17 18 19 20", codes(list));
		assertTrue(list.nextPage());
		assertEquals("21 22 23 24 25", codes(list));
		assertTrue(list.isLastPage());
		// Going back to page 0 fetches the first page again, which is full with 10 entries
		// starting at code "01".
		list.gotoPage(0);
		assertEquals(10, list.size());
		assertEquals("01", ((BizCodeBean) list.get(0)).getDsCode());
	}

	@Test
	public void takesAGivenCountOrAllOnOnePage() {
		new PageInfoWrapper(0, 10);
		// A count passed as the fourth argument is reported as the record count, here 7 instead of
		// the 25 stored entries.
		assertEquals(7, ((PagedList) template.queryForPaginatedList(ALL, dictionary, 10, 7)).getRecordsCount());
		// A NONE_PAGED page size puts all 25 entries on a single page.
		PagedList all = (PagedList) template.queryForPaginatedList(ALL, dictionary, PageInfoWrapper.NONE_PAGED);
		assertEquals(25, all.size());
		assertEquals(1, all.getPagesCount());
	}

	@Test
	public void keepsCountsPerStatementAndParameter() throws Exception {
		// The "counted" entries stay separate from the 25 "paged" ones, so each business name has
		// its own count.
		add("counted");
		add("counted");
		BizCodeBean counted = new BizCodeBean();
		counted.setDsBusinessName("counted");
		// A second template reads the same data source through a client built from
		// cached-sqlmap-config.xml.
		PageSupportSqlMapClientTemplate cached = new PageSupportSqlMapClientTemplate(
				client("cached-sqlmap-config.xml", (DataSource) ctx.getBean("dataSource")));
		new PageInfoWrapper(0, 10);
		assertEquals(2, ((PagedList) template.queryForPaginatedList(ALL, counted, 10)).getRecordsCount());
		assertEquals(2, ((PagedList) cached.queryForPaginatedList("cached.codes", "counted", 10)).getRecordsCount());
		// After a third entry is added, the template reports 3, while the cached client still
		// reports 2 from its first query. The last check shows that a count kept for one parameter
		// is not reused for another.
		add("counted");
		assertEquals(3, ((PagedList) template.queryForPaginatedList(ALL, counted, 10)).getRecordsCount());
		assertEquals(2, ((PagedList) cached.queryForPaginatedList("cached.codes", "counted", 10)).getRecordsCount());
		assertEquals(25, ((PagedList) template.queryForPaginatedList(ALL, dictionary, 10)).getRecordsCount());
	}

	@Test(expected = InvalidDataAccessApiUsageException.class)
	public void refusesAClientWithoutDataSource() throws Exception {
		// The data source is given only to the template and not to the client, and the paged query
		// is expected to refuse this with InvalidDataAccessApiUsageException.
		new PageSupportSqlMapClientTemplate((DataSource) ctx.getBean("dataSource"), client("sqlmap-config.xml", null))
				.queryForPaginatedList(ALL, dictionary, 10);
	}

	@Test
	public void handsTheTemplateToADao() {
		// The dao is expected to hand back the very template it was given.
		PagedSqlMapClientDaoSupport dao = new PagedSqlMapClientDaoSupport();
		dao.setSqlMapClientTemplate(template);
		assertSame(template, dao.getPagedSqlMapClientTemplate());
	}
}
