package com.callaria.component.beans;

/** Labels from Named.beaninfo, its interface's */
public class Person implements Named {
	/**
	 * A fixed value, so the test can tell that calls reach the bean.
	 */
	public String getName() {
		return "Li Lei";
	}
}
