package com.callaria.component.bizcode.logic.filter;

import com.callaria.component.bizcode.bean.impl.BizCodeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * 业务类型过滤器链，是{@link BizCodeFilter}的链表式调用链
 */
public class BizCodeFilterChain implements BeanFactoryPostProcessor {
	private LinkedList<BizCodeFilter> filters = new LinkedList<BizCodeFilter>();
	
	/**
	 * Per-thread cursor into filters, so concurrent requests walk the chain independently; it goes
	 * back to 0 after each pass, so the next call on that thread starts at the first filter.
	 */
	private ThreadLocal<Integer> nextFilterIndexHolder = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return 0;
		}
	};
	
	/**
	 * 过滤业务类型
	 * @param originalData
	 * 		原始业务数据列表
	 * @return
	 */
	public List<BizCodeBean> doFilter(List<BizCodeBean> originalData) {
		//没有filter则直接返回原有数据
		if(filters == null || filters.isEmpty()) {
			nextFilterIndexHolder.set(0);
			return originalData;
		}
		//数据为空则直接返回原有数据
		if(originalData == null || originalData.isEmpty()) {
			nextFilterIndexHolder.set(0);
			return originalData;
		}
		
		//获取当前下游Filter
		int index = nextFilterIndexHolder.get();
		BizCodeFilter filter = getNextFilter();
		if(filter != null) {
			List<BizCodeBean> list = originalData;
			// Only the first filter gets a fresh copy; later filters, reached through re-entrant
			// doFilter calls, work on that same copy in place, so the caller's list is never
			// modified.
			if(index == 0) {//第一个Filter
				//对originalData复制，防止多个filter修改
				list = new ArrayList<BizCodeBean>(originalData);
			}
			
			//执行业务类型过滤
			try {
				filter.doFilter(this, list);
			} finally {
				// The outermost call puts the cursor back at the first filter, also when a filter
				// threw or stopped without passing the data on.
				if (index == 0)
					nextFilterIndexHolder.set(0);
			}

			//直接返回被过滤后的业务类型
			return list;
		}else {
			//不存在filter，直接返回原有类型列表
			return originalData;
		}
	}
	
	/**
	 * 获取下游{@link BizCodeFilter}实例，不存在则返回null值
	 */
	protected BizCodeFilter getNextFilter() {
		int index = nextFilterIndexHolder.get();
		if(index < filters.size()) {
			nextFilterIndexHolder.set(index + 1);
			return filters.get(index);
		}else {
			// Reaching the end resets the cursor so the thread's next doFilter starts from the
			// first filter again.
			nextFilterIndexHolder.set(0);
			return null;
		}
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// Runs once at context startup; filters found here replace the empty default list, and
		// with no filter beans the chain passes data through unchanged.
		Map<String, BizCodeFilter> filterMap = beanFactory.getBeansOfType(BizCodeFilter.class);
		if(!filterMap.isEmpty()) {
			//将获取到的过滤器列表根据优先级进行排序
			filters = new LinkedList<BizCodeFilter>(filterMap.values());
			Collections.sort(filters, new Comparator<BizCodeFilter>() {
				@Override
				public int compare(BizCodeFilter o1, BizCodeFilter o2) {
					// Subtraction can overflow for priorities far apart near the int limits,
					// flipping the order; keep priorities small.
					return o1.getPriority() - o2.getPriority();
				}
			});
		}
	}
}
