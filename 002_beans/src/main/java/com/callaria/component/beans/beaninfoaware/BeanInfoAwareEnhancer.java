/*
 * Implements BeanInfoAware for a proxied bean by looking up labels under the wrapped bean's real
 * class in BeanInfoConfig, not under the proxy's class; getEhhancedBean just returns the bean held
 * by BeanEnhancer.
 */
package com.callaria.component.beans.beaninfoaware;

import com.callaria.component.beans.beaninfoaware.config.BeanInfoConfig;
import com.callaria.component.beans.beaninfoaware.config.BeanInfoConfigItem;
import com.callaria.component.beans.enhance.BeanEnhancer;

import java.util.List;

/**
 * 此Bean增强器实现了BeanInfoAware接口，目的是为了让Bean能够感知自身属性的label显示名称
 * 此增强器需要针对被增强的Bean进行.beaninfo的资源配置
 * 
 */
public class BeanInfoAwareEnhancer extends BeanEnhancer implements BeanInfoAware {
    public String getPropertyLabel(String propertyName) {
        BeanInfoConfigItem beanInfoItem = BeanInfoConfig.getBeanInfoItem(getEnhancedBean().getClass(), propertyName);
        // A property missing from the .beaninfo file gives null, while a class with no usable file
        // makes the lookup itself throw.
        if (beanInfoItem == null)
        	return null;
        return beanInfoItem.getLabel();
    }

    public List getAwareProperties() {
    	return BeanInfoConfig.getBeanInfoProperties(getEnhancedBean().getClass());
    }

	public Object getEhhancedBean() {
		return getEnhancedBean();
	}
}
