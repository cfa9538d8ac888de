/*
 * Exercises the business-code dictionaries through the test Spring context on H2: inserts and
 * duplicate checks, codes for children, full labels, browsing, updates and deletes with their
 * callbacks, modules and their cache, and mappings. The context wires in HideFilter and
 * RecordingCallback, so facade reads lose "hidden" entries and actions records each callback.
 * Before each test, actions and the static module cache are cleared. Each call to dictionary()
 * creates a dictionary with a new name, so tests never share entries.
 */
package com.callaria.component.bizcode;

import static org.junit.Assert.*;

import com.callaria.component.bizcode.bean.BizCode;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizcodeMapping;
import com.callaria.component.bizcode.dao.BizCodeDao;
import com.callaria.component.bizcode.logic.BizCodeCallback;
import com.callaria.component.bizcode.logic.BizCodeFacade;
import com.callaria.component.bizcode.logic.BizCodeFacadeMgr;
import com.callaria.component.bizcode.logic.filter.BizCodeFilter;
import com.callaria.component.bizcode.logic.filter.BizCodeFilterChain;
import com.callaria.component.bizcode.logic.internal.BizCodeMgrFacade;
import com.callaria.component.bizcode.logic.internal.BizCodeMgrFacadeImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The BC jobs through the shipped context on H2, with a filter and a callback of the test's own. */
public class BizCodeJobsTest {
	static ClassPathXmlApplicationContext ctx;
	static BizCodeMgrFacade mgr;
	static BizCodeFacade facade;
	/**
	 * Filled by RecordingCallback as "action:label". The tests show 0 for an insert, 1 for an
	 * update and 2 for a delete.
	 */
	static final List<String> actions = new ArrayList<String>();
	/**
	 * Counter behind the unique dictionary names "dict1", "dict2" and so on within one run.
	 */
	static int dictionaries;

	/** Hides entries labelled "hidden..." */
	public static class HideFilter implements BizCodeFilter {
		/**
		 * Removes matching entries in place from the list the chain passed in and then calls the
		 * chain again; without that call, later filters would not run. String.valueOf turns a null
		 * label into "null", so such an entry is kept.
		 */
		public void doFilter(BizCodeFilterChain chain, List<BizCodeBean> data) {
			for (java.util.Iterator<BizCodeBean> it = data.iterator(); it.hasNext();)
				if (String.valueOf(it.next().getDsLabel()).startsWith("hidden"))
					it.remove();
			chain.doFilter(data);
		}
		/**
		 * Priority 0 places it early among filters with higher numbers.
		 */
		public int getPriority() { return 0; }
		public void setPriority(int priority) { }
	}

	public static class RecordingCallback implements BizCodeCallback {
		public void execute(int action, BizCode code) {
			actions.add(action + ":" + code.getLabel());
		}
	}

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("bizcode-test-context.xml");
		mgr = BizCodeFacadeMgr.getInstance().getBizCodeMgrFacade();
		facade = BizCodeFacadeMgr.getInstance().getBizCodeFacade();
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Before
	public void clear() {
		actions.clear();
		// The module cache is static and would otherwise keep modules filled by earlier tests, so
		// each test makes the facade rebuild it from the database.
		BizCodeMgrFacade.modulesCache.clear();
	}

	/** A new dictionary "dictN": 01 North (0101 Dalian, 0102 Shenyang), 02 South, 03 hidden */
	static String dictionary() throws Exception {
		// Top-level entries get codes 01, 02 and 03 in insert order, and North's children get 0101
		// and 0102.
		String type = "dict" + (++dictionaries);
		BizCodeBean root = bean(type, null, "Regions");
		root.setModule("geo");
		mgr.insertModule(root);
		String north = mgr.insertSubBizCode(null, bean(type, null, "North")).getDsCode();
		mgr.insertSubBizCode(null, bean(type, null, "South"));
		mgr.insertSubBizCode(null, bean(type, null, "hiddenWest"));
		mgr.insertSubBizCode(north, bean(type, null, "Dalian"));
		// saveSubBizCode is used for the last child because, unlike insertSubBizCode, it reports
		// no callback.
		mgr.saveSubBizCode(north, bean(type, null, "Shenyang"));
		return type;
	}

	static BizCodeBean bean(String type, String code, String label) {
		BizCodeBean b = new BizCodeBean();
		b.setDsBusinessName(type);
		b.setDsCode(code);
		b.setDsLabel(label);
		return b;
	}

	static List<String> labels(List<?> beans) {
		List<String> l = new ArrayList<String>();
		for (Object b : beans)
			l.add(((BizCodeBean) b).getDsLabel());
		return l;
	}

	static BizCodeBean byCode(String type, String code) {
		// Looks an entry up by its type and code; the result is null when there is none.
		return mgr.getBizCode(bean(type, code, null));
	}

	@Test
	public void createsAnEntryAndRefusesADuplicate() throws Exception {
		// The new id has 32 characters, the length of UUID.getUUID(), and one insert callback
		// (action 0) is recorded.
		BizCodeBean b = mgr.insertBizCode(bean("colors", "01", "Red"));
		assertEquals(32, b.getDsId().length());
		assertEquals(Arrays.asList("0:Red"), actions);
		try {
			mgr.insertBizCode(bean("colors", "01", "Crimson"));
			fail();
		} catch (DuplicateBizCodeException e) {
			// A second entry with the same code in the same type is refused with the
			// DUPLICATE_CODE description as its message.
			assertEquals(DuplicateBizCodeException.Duplicate.DUPLICATE_CODE.getDesc(), e.getMessage());
		}
	}

	@Test
	public void childrenGetTheNextTwoDigitsAndNoMoreThan99() throws Exception {
		String type = dictionary();
		assertEquals("0101", byCode(type, "0101").getDsCode());
		assertEquals("Shenyang", byCode(type, "0102").getDsLabel());
		assertEquals("03", byCode(type, "03").getDsCode());
		// saveSubBizCode tells no callback
		assertEquals(Arrays.asList("0:North", "0:South", "0:hiddenWest", "0:Dalian"), actions);
		// Children of 0101 take the next two digits, 010101 to 010199. A hundredth child would
		// need three digits and is refused with a message that names the path of labels from the
		// root.
		for (int i = 1; i <= 99; i++)
			mgr.saveSubBizCode("0101", bean(type, null, "c" + i));
		assertEquals("010199", byCode(type, "010199").getDsCode());
		try {
			mgr.saveSubBizCode("0101", bean(type, null, "c100"));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[Regions->North->Dalian]"));
		}
	}

	@Test
	public void readsOneWithItsFullLabel() throws Exception {
		String type = dictionary();
		BizCodeBean dalian = byCode(type, "0101");
		// The full label joins the labels below the root with "-" by default; the facade also
		// takes another separator, and mgr's getBizCodeById returns the plain label.
		assertEquals("North-Dalian", dalian.getFullLabel());
		assertEquals("North/Dalian", facade.getBizCode(dalian.getDsId(), "/").getFullLabel());
		assertEquals("North-Dalian", facade.getBizCode(dalian.getDsId()).getFullLabel());
		assertEquals("Dalian", mgr.getBizCodeById(dalian.getDsId()).getDsLabel());
	}

	@Test
	public void browsesThroughTheFilterChain() throws Exception {
		String type = dictionary();
		// Facade reads go through the filter chain, so hiddenWest is missing from the top level.
		assertEquals(Arrays.asList("North", "South"), labels(facade.getBizCodes(type)));
		String north = byCode(type, "01").getDsId();
		assertEquals(Arrays.asList("Dalian", "Shenyang"), labels(facade.getChildren(type, north)));
		BizCodeBean below = bean(type, "01", null);
		// With code 01 only North's descendants come back. With no code the whole tree comes back,
		// each parent before its children: North, Dalian, Shenyang, South.
		assertEquals(Arrays.asList("Dalian", "Shenyang"), labels(facade.getAllChildsBizCodes(below)));
		assertEquals(Arrays.asList("North", "Dalian", "Shenyang", "South"),
				labels(facade.getAllChildsBizCodes(bean(type, null, null))));
		assertEquals(Arrays.asList("Dalian", "Shenyang", "South"),
				labels(mgr.getAllLeafBizCodes(bean(type, null, null))));
		assertEquals(Arrays.asList("South"), labels(facade.getMatchedBizCodes(bean(type, null, "South"))));
		assertEquals(4, mgr.getBizCodesByBizName(type).size());
		// Finds a child of the entry coded 01 in this type by its label and returns its code 0102.
		assertEquals("0102", facade.getSubBizCodeByLabel("01", type, "Shenyang").getDsCode());
		try {
			// An example with no business name is refused with a RuntimeException.
			facade.getAllChildsBizCodes(new BizCodeBean());
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void updatesAfterTellingTheCallbacks() throws Exception {
		String type = dictionary();
		// Clears the insert callbacks from dictionary() so that only the update's is left.
		actions.clear();
		BizCodeBean south = byCode(type, "02");
		south.setDsLabel("Deep South");
		facade.updateBizCode(south);
		// The callback receives the entry with its new label, and the later read shows the change
		// was saved.
		assertEquals(Arrays.asList("1:Deep South"), actions);
		assertEquals("Deep South", byCode(type, "02").getDsLabel());
	}

	@Test
	public void deletesAndSoftDeletesAReferencedEntry() throws Exception {
		String type = dictionary();
		actions.clear();
		// Deleting by id removes the row and reports one callback with action 2.
		facade.deleteBizCode(byCode(type, "02").getDsId());
		assertNull(byCode(type, "02"));
		assertEquals(1, actions.size());
		assertTrue(actions.get(0).startsWith("2:"));

		// the message IbatisDaoSupport gives for Oracle's ORA-02292
		final BizCodeDao dao = (BizCodeDao) ctx.getBean("bizCodeDao");
		// Throws the referenced-record message on every delete and passes all other calls to the
		// real DAO, so the facade below sees North as a referenced entry.
		BizCodeDao referenced = (BizCodeDao) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BizCodeDao.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("delete"))
							throw new RuntimeException("\u8be5\u8bb0\u5f55\u5df2\u7ecf\u88ab\u5f15\u7528,\u4e0d\u5141\u8bb8\u5220\u9664!");
						return m.invoke(dao, args);
					}
				});
		// A separate facade instance over the throwing DAO. deleteBizCode must not pass that
		// exception on, and afterwards North can no longer be read by its code.
		BizCodeMgrFacadeImpl impl = new BizCodeMgrFacadeImpl();
		impl.setCodeDao(referenced);
		impl.deleteBizCode(byCode(type, "01"));
		assertNull(byCode(type, "01"));
		assertEquals(3, dao.getBizCodeProperiesNotEmpty(bean(type, null, null)).size());
	}

	@Test
	public void keepsDictionariesAndModules() throws Exception {
		String type = dictionary();
		BizCodeBean other = bean(type + "x", null, "Other");
		other.setModule("geo");
		// mgrFlag "1" puts this dictionary into the module's getMgrFlag_1_Types list as well as
		// its types.
		other.setMgrFlag("1");
		mgr.insertOrUpdateBizCodeExtend(other);
		// Clearing the cache makes getBizCodes rebuild it with both roots under "geo".
		BizCodeMgrFacade.modulesCache.clear();
		assertTrue(mgr.getBizCodes().size() >= 2);
		BizCodeMgrFacade.Module geo = BizCodeMgrFacade.modulesCache.get("geo");
		assertTrue(labels(geo.getTypes()).containsAll(Arrays.asList("Regions", "Other")));
		assertEquals(Arrays.asList("Other"), labels(geo.getMgrFlag_1_Types()));
		assertTrue(mgr.checkExistModule(type));
		assertEquals("Regions", mgr.getBizCode(type).getDsLabel());

		BizCodeBean root = mgr.getBizCode(type);
		// Sets the description of extension field 2 on an existing root, and both getBizCode and
		// getModuleBizCode see the change.
		mgr.insertOrUpdateABizCode(2, "population", root);
		assertEquals("population", mgr.getBizCode(type).getDsExtend2Desc());
		assertEquals("population", mgr.getModuleBizCode(type).getDsExtend2Desc());
		BizCodeBean fresh = bean(type + "y", null, "Rooms");
		fresh.setModule("geo");
		// For a root that does not exist yet, the same call inserts it with its label and sets the
		// description of extension field 3.
		mgr.insertOrUpdateABizCode(3, "capacity", fresh);
		assertEquals("Rooms", mgr.getBizCode(type + "y").getDsLabel());
		assertEquals("capacity", mgr.getBizCode(type + "y").getDsExtend3Desc());

		// Deleting by business name removes the root and the dictionary's entries, so
		// checkExistModule turns false.
		mgr.deleteModuleByBusinessName(type);
		assertNull(mgr.getBizCode(type));
		assertFalse(mgr.checkExistModule(type));
		assertTrue(mgr.getBizCodesByBizName(type).isEmpty());

		// Deleting a module removes the dictionaries still under it and its cache entry.
		mgr.deleteModule("geo");
		assertNull(mgr.getBizCode(type + "x"));
		assertNull(BizCodeMgrFacade.modulesCache.get("geo"));
	}

	@Test
	public void fillsTheModuleCacheOnceForTwoFirstCallers() throws Exception {
		// Each getModule call records its thread and then waits up to 500 ms for a second call. If
		// both threads filled the cache, both would enter getModule and fillers would hold two
		// threads. Holding one shows that the second caller waited for the first to fill the
		// cache.
		final CountDownLatch bothIn = new CountDownLatch(2);
		final Set<Thread> fillers = Collections.synchronizedSet(new HashSet<Thread>());
		final BizCodeBean root = new BizCodeBean() {
			public String getModule() {
				fillers.add(Thread.currentThread());
				bothIn.countDown();
				try {
					bothIn.await(500, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				return "race";
			}
		};
		root.setDsBusinessName("race");
		final BizCodeMgrFacadeImpl impl = new BizCodeMgrFacadeImpl();
		impl.setFilterChain(new BizCodeFilterChain());
		impl.setCodeDao((BizCodeDao) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BizCodeDao.class }, new InvocationHandler() {
					// Every DAO call, getRootBizCodes included, returns a new list holding only
					// root.
					public Object invoke(Object p, Method m, Object[] args) {
						return new ArrayList<BizCodeBean>(Arrays.asList(root)); // getRootBizCodes
					}
				}));
		Thread other = new Thread() {
			public void run() {
				impl.getBizCodes();
			}
		};
		other.start();
		// This thread and the other one both reach the empty cache at about the same time, one
		// through getModuleBizCode and one through getBizCodes.
		assertSame(root, impl.getModuleBizCode("race"));
		other.join();
		assertEquals(1, fillers.size());
		// One type under "race" shows that root was added to the module only once.
		assertEquals(1, BizCodeMgrFacade.modulesCache.get("race").getTypes().size());
	}

	@Test
	public void mapsEntries() throws Exception {
		String type = dictionary();
		BizcodeMapping m = new BizcodeMapping();
		m.setSourceDsId(byCode(type, "01").getDsId());
		m.setTargetDsId(byCode(type, "02").getDsId());
		facade.insertBizcodeMapping(m);
		// Inserting fills in the mapping's id.
		assertNotNull(m.getId());
		BizcodeMapping example = new BizcodeMapping();
		example.setSourceDsId(m.getSourceDsId());
		List<?> found = facade.selectBizcodeMapping(example);
		assertEquals(m.getTargetDsId(), ((BizcodeMapping) found.get(0)).getTargetDsId());
		// Deletes every mapping whose source is this dsId, so the lookup by the same example then
		// comes back empty.
		facade.deleteBizcodeMapping(m.getSourceDsId());
		assertTrue(mgr.selectBizcodeMapping(example).isEmpty());
	}

	@Test
	public void handsOutTheContextsFacades() {
		// The manager hands out the same facade beans that the context holds.
		assertSame(ctx.getBean("bizCodeFacade"), BizCodeFacadeMgr.getInstance().getBizCodeFacade());
		assertSame(ctx.getBean("bizCodeMgrFacade"), BizCodeFacadeMgr.getInstance().getBizCodeMgrFacade());
	}

	@Test
	public void duplicateKindsComeBackFromTheirCodes() {
		// getDuplicate gives DUPLICATE_NULL for -1 and DUPLICATE_BUSINESSNAME for -3, and for 7 it
		// gives DUPLICATE_CODE.
		assertEquals(DuplicateBizCodeException.Duplicate.DUPLICATE_NULL, DuplicateBizCodeException.Duplicate.getDuplicate(-1));
		assertEquals(DuplicateBizCodeException.Duplicate.DUPLICATE_BUSINESSNAME, DuplicateBizCodeException.Duplicate.getDuplicate(-3));
		assertEquals(DuplicateBizCodeException.Duplicate.DUPLICATE_CODE, DuplicateBizCodeException.Duplicate.getDuplicate(7));
	}
}
