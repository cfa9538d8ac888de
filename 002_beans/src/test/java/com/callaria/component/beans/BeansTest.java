/*
 * Checks the bean enhancer and the class generator. An enhanced object still answers the bean's
 * own methods and also implements BeanInfoAware, with labels taken from a beaninfo found for the
 * class, its super class or its interface. The enhancer refuses a bean without beaninfo, a null
 * bean or enhancer, and a second use of one enhancer. BeanGenerator builds and loads a subclass
 * with accessors, or returns just its bytes.
 */
package com.callaria.component.beans;

import static org.junit.Assert.*;

import com.callaria.component.beans.beaninfoaware.BeanInfoAware;
import com.callaria.component.beans.beaninfoaware.BeanInfoAwareEnhancer;
import com.callaria.component.beans.enhance.BeanEnhancerFactory;
import com.callaria.component.beans.generator.BeanGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class BeansTest {

	static BeanInfoAware enhance(Object bean) {
		// The cast holds only because the enhanced object implements BeanInfoAware as well as the
		// bean's own types.
		return (BeanInfoAware) BeanEnhancerFactory.enhanceBean(bean, new BeanInfoAwareEnhancer());
	}

	@Test
	public void enhancedBeansAnswerFromTheBeanAndTheirBeaninfo() {
		Object proxy = enhance(new Person());
		assertEquals("Li Lei", ((Person) proxy).getName());
		assertEquals("\u540d\u79f0", ((BeanInfoAware) proxy).getPropertyLabel("name"));
		// A property that the beaninfo does not label gives null.
		assertNull(((BeanInfoAware) proxy).getPropertyLabel("other"));

		BeanInfoAware animal = enhance(new Animal("cat"));
		assertEquals("cat", ((Animal) animal).getKind());
		assertEquals("\u79cd\u7c7b", animal.getPropertyLabel("kind"));
		// The aware properties come from the beaninfo, so they include age, which Animal has no
		// getter for. They are compared as sets because their order is not fixed.
		assertEquals(new HashSet<Object>(Arrays.asList("kind", "age")), new HashSet<Object>(animal.getAwareProperties()));
		// Dog has no beaninfo of its own and answers from its super class's.
		assertEquals("\u79cd\u7c7b", enhance(new Dog()).getPropertyLabel("kind"));
	}

	@Test
	public void enhancingRefusesWhatTheCodeRefuses() {
		try {
			// ArrayList has no beaninfo, so asking it for a label throws.
			enhance(new ArrayList<Object>()).getPropertyLabel("size");
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			enhance(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			BeanEnhancerFactory.enhanceBean(new Person(), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			((List<?>) enhance(new ArrayList<Object>(Arrays.asList("a", "b", "c")))).subList(2, 1);
			fail();
		} catch (IllegalArgumentException fromTheBean) {
		}
		// An enhancer instance serves only one bean, and the second enhanceBean call with it
		// throws.
		BeanInfoAwareEnhancer once = new BeanInfoAwareEnhancer();
		BeanEnhancerFactory.enhanceBean(new Person(), once);
		try {
			BeanEnhancerFactory.enhanceBean(new Person(), once);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void generatesALoadableSubclassWithAccessors() throws Exception {
		List<BeanGenerator.FieldAttr> fields = Arrays.asList(new BeanGenerator.FieldAttr("age", int.class),
				new BeanGenerator.FieldAttr("nick", String.class));
		Class<?> clz = new BeanGenerator(Animal.class, "gen.Pet", fields).createClass();
		assertEquals("gen.Pet", clz.getName());
		// The String constructor is carried over from Animal.
		Animal pet = (Animal) clz.getConstructor(String.class).newInstance("dog");
		assertEquals("dog", pet.getKind());
		clz.getMethod("setAge", int.class).invoke(pet, 3);
		clz.getMethod("setNick", String.class).invoke(pet, "Rex");
		assertEquals(3, clz.getMethod("getAge").invoke(pet));
		assertEquals("Rex", clz.getMethod("getNick").invoke(pet));

		// create returns the class bytes without loading them. Their first four bytes form the
		// class-file magic number 0xCAFEBABE.
		byte[] bytes = new BeanGenerator(Animal.class, "gen.Pet2", fields).create();
		assertEquals(0xCAFEBABE, ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff));
	}

	@Test(expected = RuntimeException.class)
	public void refusesASuperClassWithAbstractMethods() {
		// Shape leaves area() abstract, so generating a subclass of it throws.
		new BeanGenerator(Shape.class, "gen.Square", new ArrayList<BeanGenerator.FieldAttr>()).create();
	}
}
