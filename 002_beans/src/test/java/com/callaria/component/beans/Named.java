/*
 * Interface whose beaninfo supplies the labels used by Person.
 */
package com.callaria.component.beans;

public interface Named {
	String getName();
}
