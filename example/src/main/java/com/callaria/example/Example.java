/*
 * Shows four uses of the library in one run, inside a Spring context that is closed at the end. It
 * builds a small dictionary under the business name "region", with entries on two levels, and
 * prints one entry's full label and North's children. It reads entries with that business name
 * back two per page. It then enhances a Person so it can report its property labels, and generates
 * a subclass of Person with an int field age. The generated class is used only through reflection.
 */
package com.callaria.example;

import com.callaria.component.beans.beaninfoaware.BeanInfoAware;
import com.callaria.component.beans.beaninfoaware.BeanInfoAwareEnhancer;
import com.callaria.component.beans.enhance.BeanEnhancerFactory;
import com.callaria.component.beans.generator.BeanGenerator;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.logic.BizCodeFacade;
import com.callaria.component.bizcode.logic.BizCodeFacadeMgr;
import com.callaria.component.bizcode.logic.internal.BizCodeMgrFacade;
import com.callaria.component.pagination.PageInfoWrapper;
import com.callaria.component.pagination.PagedList;
import com.callaria.component.pagination.spring.PageSupportSqlMapClientTemplate;

import java.util.Arrays;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The library in a few lines a part: a dictionary, its pages, an enhanced bean, a generated bean.
 */
public class Example {

	/**
	 * Builds an entry with the business name "region" and the given label, so every entry of the
	 * example shares one dictionary.
	 */
	static BizCodeBean entry(String label) {
		BizCodeBean bean = new BizCodeBean();
		bean.setDsBusinessName("region");
		bean.setDsLabel(label);
		return bean;
	}

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("callaria-context.xml");
		try {
			// A dictionary with entries on two levels, read back
			BizCodeMgrFacade manager = BizCodeFacadeMgr.getInstance().getBizCodeMgrFacade();
			// Both facades come from the same singleton manager, one for writing entries and one
			// for reading them.
			BizCodeFacade codes = BizCodeFacadeMgr.getInstance().getBizCodeFacade();
			manager.insertModule(entry("Regions"));
			// Entries inserted with a null first argument are the upper level. Dalian and Shenyang
			// pass North's code, which puts them under North.
			BizCodeBean north = manager.insertSubBizCode(null, entry("North"));
			manager.insertSubBizCode(null, entry("South"));
			BizCodeBean dalian = manager.insertSubBizCode(north.getDsCode(), entry("Dalian"));
			manager.insertSubBizCode(north.getDsCode(), entry("Shenyang"));
			// The entry is looked up by id, and " > " is passed as the second argument for its
			// full label.
			System.out.println("fullLabel of Dalian: " + codes.getBizCode(dalian.getDsId(), " > ").getFullLabel());
			for (Object child : codes.getChildren("region", north.getDsId()))
				System.out.println("child of North: " + ((BizCodeBean) child).getLabel());

			// The same entries, two a page
			PageSupportSqlMapClientTemplate template = (PageSupportSqlMapClientTemplate) context.getBean("sqlMapClientTemplate");
			// The page info must be set on this thread before the query: page 0 with 2 entries per
			// page.
			new PageInfoWrapper(0, 2);
			PagedList page = (PagedList) template.queryForPaginatedList(
					"bizcodemgr.ITIL_BIZCODE.selectAllSubBizCodes", entry(null), 2);
			// Page indexes start at 0, hence the +1 when printing. nextPage returns false on the
			// last page, which ends the loop.
			do {
				System.out.print("page " + (page.getPageIndex() + 1) + " of " + page.getPagesCount() + ":");
				for (Object bean : page)
					System.out.print(" " + ((BizCodeBean) bean).getLabel());
				System.out.println();
			} while (page.nextPage());

			// A bean that knows its labels
			Person person = new Person();
			person.setName("Li Lei");
			// The enhanced object can be cast both to Person and to BeanInfoAware. The label for
			// "name" comes from Person.beaninfo.
			Person enhanced = (Person) BeanEnhancerFactory.enhanceBean(person, new BeanInfoAwareEnhancer());
			System.out.println(((BeanInfoAware) enhanced).getPropertyLabel("name") + ": " + enhanced.getName());

			// A generated subclass of Person with a field age
			Class<?> aged = new BeanGenerator(Person.class, "com.callaria.example.AgedPerson",
					Arrays.asList(new BeanGenerator.FieldAttr("age", int.class))).createClass();
			// The generated class is unknown at compile time, so it is created with its
			// no-argument constructor and its methods are called by reflection. setAge and getAge
			// are generated, while setName and getName are inherited from Person.
			Object bean = aged.newInstance();
			aged.getMethod("setAge", int.class).invoke(bean, 30);
			aged.getMethod("setName", String.class).invoke(bean, "Han Meimei");
			System.out.println(aged.getName() + ": name " + aged.getMethod("getName").invoke(bean) + ", age "
					+ aged.getMethod("getAge").invoke(bean));
		} finally {
			// The context is closed in finally, even when a step above throws.
			context.close();
		}
	}
}
