/*
 * Abstract super class that BeanGenerator must refuse.
 */
package com.callaria.component.beans;

public abstract class Shape {
	public abstract double area();
}
