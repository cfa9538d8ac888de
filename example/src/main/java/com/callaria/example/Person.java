package com.callaria.example;

/** A plain bean; its labels are in Person.beaninfo beside it */
public class Person {
	/**
	 * The property whose label Example reads with getPropertyLabel("name").
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
