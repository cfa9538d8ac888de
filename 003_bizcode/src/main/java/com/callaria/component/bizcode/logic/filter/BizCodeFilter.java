package com.callaria.component.bizcode.logic.filter;

import com.callaria.component.bizcode.bean.impl.BizCodeBean;

import java.util.List;

/**
 * 业务数据项过滤器接口
 */
public interface BizCodeFilter {
	/**
	 * 对一个具体的业务类型的列表进行过滤
	 * @param filterChain
	 * 		调用本过滤器的过滤器链
	 * @param originalData
	 * 		原始业务数据列表
	 */
	void doFilter(BizCodeFilterChain filterChain, List<BizCodeBean> originalData);
	/**
	 * Lower values run earlier in the chain, since the chain sorts ascending by this number.
	 */
	int getPriority();
	void setPriority(int priority);
}
