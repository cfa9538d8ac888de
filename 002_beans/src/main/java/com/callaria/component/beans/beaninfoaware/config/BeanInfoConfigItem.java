/*
 * Holds one property's label; the setter is package-private, so only this package fills it.
 */
package com.callaria.component.beans.beaninfoaware.config;

/**
 * 某个属性的信息配置
 * 此类的具体属性设置，由 .beaninfo资源配置文件决定
 */
public final class BeanInfoConfigItem {
	private String label;

	void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
