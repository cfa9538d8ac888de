package com.callaria.component.beans;

/** Labels from Animal.beaninfo; also a super class with two constructors for BeanGenerator */
public class Animal {
	/**
	 * Only kind is a property here; BeansTest expects the beaninfo to list age too.
	 */
	private String kind;

	public Animal() {
	}

	public Animal(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return kind;
	}
}
