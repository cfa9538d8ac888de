package com.callaria.component.beans.beaninfoaware;

import java.util.List;

/**
 * 增强的Bean，能够感知其属性的label标签(显示名称)
 * 所感知的属性的范围通过 .beaninfo的配置文件决定
 */
public interface BeanInfoAware {
	/**
	 * 通过属性名称获得在显示的时候展示的属性名称
	 */
	String getPropertyLabel(String propertyName);
	/**
	 * 得到被增强的bean的属性
	 */
	List getAwareProperties();
	/**
	 * 得到被增强的Bean
	 */
	Object getEhhancedBean();
}
