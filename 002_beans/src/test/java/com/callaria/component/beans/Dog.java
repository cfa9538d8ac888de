package com.callaria.component.beans;

/** Labels from its super class's Animal.beaninfo */
public class Dog extends Animal {
}
