/*
 * Checks BizCodeFilterChain without a Spring context. It gathers the BizCodeFilter beans of a bean
 * factory in postProcessBeanFactory and runs them in ascending priority on a copy of the data.
 * Each call to doFilter starts again at the first filter. A filter that does not pass on ends the
 * run, and with no filters the input list itself comes back.
 */
package com.callaria.component.bizcode.logic.filter;

import static org.junit.Assert.*;

import com.callaria.component.bizcode.bean.impl.BizCodeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class BizCodeFilterChainTest {
	/**
	 * Order in which filters ran, across all doFilter calls of one test.
	 */
	final List<String> calls = new ArrayList<String>();

	/** Records its call, drops the first entry, passes on */
	class DropFirst implements BizCodeFilter {
		int priority;
		DropFirst(int priority) { this.priority = priority; }
		public void doFilter(BizCodeFilterChain chain, List<BizCodeBean> data) {
			calls.add("p" + priority);
			// The input comes from Arrays.asList, a fixed-size list whose remove throws
			// UnsupportedOperationException. This call only works because filters get a modifiable
			// copy.
			data.remove(0);
			chain.doFilter(data);
		}
		public int getPriority() { return priority; }
		public void setPriority(int priority) { this.priority = priority; }
	}

	@Test
	public void runsFiltersByPriorityOnACopyAndStartsAgainOnTheNextCall() {
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		// The later filter is registered first, so the order seen in calls comes from priority and
		// not from registration.
		factory.registerSingleton("late", new DropFirst(5));
		factory.registerSingleton("early", new DropFirst(1));
		BizCodeFilterChain chain = new BizCodeFilterChain();
		chain.postProcessBeanFactory(factory);

		List<BizCodeBean> data = Arrays.asList(new BizCodeBean("a"), new BizCodeBean("b"), new BizCodeBean("c"));
		List<BizCodeBean> filtered = chain.doFilter(data);
		// Two filters each drop one of the three entries, leaving c, while the caller's list still
		// has 3.
		assertEquals(1, filtered.size());
		assertEquals("c", filtered.get(0).getDsId());
		assertEquals(3, data.size());
		assertEquals(Arrays.asList("p1", "p5"), calls);

		// A second call runs both filters again, showing that the chain's position resets between
		// calls.
		assertEquals(1, chain.doFilter(data).size());
		assertEquals(Arrays.asList("p1", "p5", "p1", "p5"), calls);
	}

	@Test
	public void startsAtTheFirstFilterAfterOneStopsTheChain() {
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		// This filter never calls the chain, so the priority 5 filter does not run and doFilter
		// returns the copy with both entries.
		factory.registerSingleton("stop", new DropFirst(1) {
			public void doFilter(BizCodeFilterChain chain, List<BizCodeBean> data) {
				calls.add("stop");
			}
		});
		factory.registerSingleton("late", new DropFirst(5));
		BizCodeFilterChain chain = new BizCodeFilterChain();
		chain.postProcessBeanFactory(factory);

		List<BizCodeBean> data = Arrays.asList(new BizCodeBean("a"), new BizCodeBean("b"));
		assertEquals(2, chain.doFilter(data).size());
		assertEquals(2, chain.doFilter(data).size());
		assertEquals(Arrays.asList("stop", "stop"), calls);
	}

	@Test
	public void passesDataThroughWithoutFilters() {
		BizCodeFilterChain chain = new BizCodeFilterChain();
		chain.postProcessBeanFactory(new DefaultListableBeanFactory());
		List<BizCodeBean> data = Arrays.asList(new BizCodeBean("a"));
		// With no filters the same list instance comes back, not a copy.
		assertSame(data, chain.doFilter(data));
	}
}
