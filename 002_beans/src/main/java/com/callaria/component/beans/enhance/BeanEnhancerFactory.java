/*
 * Wraps a bean in a cglib subclass proxy whose callback is the given enhancer, so the proxy is an
 * instance of the bean's class and of each interface the enhancer implements other than
 * MethodInterceptor.
 */
package com.callaria.component.beans.enhance;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;

import org.apache.commons.lang.ClassUtils;

/**
 * @see BeanEnhancer
 * 
 *        BeanEnhancer的工厂类
 */
public final class BeanEnhancerFactory {
	private static final Class[] NULL_ARRAY = new Class[0];

	private BeanEnhancerFactory() {
		super();
	}

	public static final Object enhanceBean(Object enhanceBean, BeanEnhancer beanEnhancer) {
		if (enhanceBean == null)
			throw new IllegalArgumentException("参数错误,参数enhancedBean不能为null!");
		if (beanEnhancer == null)
			throw new IllegalArgumentException("参数错误,参数beanEnhancer不能为null!");

		// Done before the proxy is built; calling enhanceBean again with the same enhancer throws,
		// because the bean can be set only once.
		beanEnhancer.setEnhancedBean(enhanceBean);
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(enhanceBean.getClass());
		enhancer.setInterfaces(getInterfaces(beanEnhancer));
		enhancer.setCallback(beanEnhancer);
		return enhancer.create();
	}

	private static Class[] getInterfaces(BeanEnhancer beanEnhancer) {
		List interfacesList = new ArrayList();
		Class[] allInterfaces = (Class[]) ClassUtils.getAllInterfaces(beanEnhancer.getClass()).toArray(NULL_ARRAY);
		String methodInterceptorClassName = MethodInterceptor.class.getName();
		for (int i = 0; i < allInterfaces.length; i++) {
			// MethodInterceptor is left out by name, so the proxy does not expose the callback
			// type; for BeanInfoAwareEnhancer, BeanInfoAware is kept.
			if (methodInterceptorClassName.equals(allInterfaces[i].getName()) == false) {
				interfacesList.add(allInterfaces[i]);
			}
		}
		return (Class[]) interfacesList.toArray(NULL_ARRAY);
	}
}
