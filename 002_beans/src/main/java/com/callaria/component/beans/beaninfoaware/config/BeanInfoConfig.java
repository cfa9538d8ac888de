/*
 * Loads and caches, per class, property labels read from a .beaninfo properties file on that
 * class's class loader. Both public lookups go through the synchronized getBeanInfo, which loads a
 * class's map on first use and keeps it in beanInfos. A class whose load gives no map is stored as
 * the NULL sentinel, so every later lookup for it throws without searching again. Loading reads
 * the first file found among the class's interfaces, superclasses and the class itself, and
 * re-decodes each value as UTF-8.
 */
package com.callaria.component.beans.beaninfoaware.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ClassUtils;

/**
 * 此类负责bean属性信息配置的加载
 */
public final class BeanInfoConfig {
	/**
	 * 此对象用来标志某个的bean对象不存在信息配置数据
	 * 通过此标志来加快运行速度
	 */
	private static final Map NULL = new HashMap();
	/**
	 * 此常量声明此资源配置文件的后缀
	 */
	public static final String SURFIX_BEANINFO_FILE = "beaninfo";
	/**
	 * Map key: 被增强的Bean的class对象
	 * 	   value: Map对象  该Map的键是属性名称，其中的一个key对应一个BeanInfoConfigItem对象对该属性信息的描述
	 */
	private static Map beanInfos = new HashMap();
	
	private BeanInfoConfig() {
		super();
	}
	
	public static List getBeanInfoProperties(Class clazz){
		Map beanInfo = getBeanInfo(clazz);
		// A fresh list of the property names in the map's unspecified order, so changing it leaves
		// the cache untouched.
		List list = new ArrayList();
		list.addAll(beanInfo.keySet());
		return list;
	}

	public static BeanInfoConfigItem getBeanInfoItem(Class clazz, String propertyName) {
		// Returns null for a property name the file does not list.
		return ((BeanInfoConfigItem) getBeanInfo(clazz).get(propertyName));
	}
	/**
	 * 通过被增强的bean的类型，得到所有的信息配置
	 */
	private static synchronized Map getBeanInfo(Class clazz) {
		// Synchronized: the cache is a plain HashMap, so first lookups from several threads take
		// turns.
		Map map = (Map) beanInfos.get(clazz);
		if (map == null) {
			map = loadBeanInfo(clazz);
			if (map == null)
				map = NULL;
			beanInfos.put(clazz, map);
		}
		// The sentinel check comes after caching, so a class without configuration is searched
		// only once yet still fails on each call.
		if (map == NULL)
			throw new RuntimeException("类："+clazz.getName()+" 不存在信息设置!");
		return map;
	}
	/**
	 * 在类本身、其接口及父类中查找并加载 .beaninfo 配置文件
	 */
	private static Map loadBeanInfo(Class clazz) {
		ClassLoader classLoader = clazz.getClassLoader();
		List interfacesAndSuperclasses = getAllInterfacesAndSuperclasses(clazz);
		
		InputStream inputStream = null;
		
		// The list holds interfaces first, then superclasses, then the class itself, so a file
		// found for an interface wins even over the class's own file.
		for (int i = 0; i < interfacesAndSuperclasses.size(); i++) {
			String className = ((Class)interfacesAndSuperclasses.get(i)).getName();
			// For example com.foo.Bar becomes the resource name com/foo/Bar.beaninfo.
			String resourceName = className.replaceAll("\\.", "/") + "." + SURFIX_BEANINFO_FILE;
			inputStream = classLoader.getResourceAsStream(resourceName);
			if (inputStream != null)
				break;
		}
		if (inputStream == null)
			throw new RuntimeException("无法为 "+clazz.getName()+"找到 ."+ SURFIX_BEANINFO_FILE+"配置文件!");
		try {
			return readConfigFile(inputStream);
		}
		catch (Exception e) {
			throw new RuntimeException("为 "+clazz.getName()+"加载 ."+ SURFIX_BEANINFO_FILE+"配置文件时出错！", e);
		}
		finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	private static Map readConfigFile(InputStream inputStream) throws Exception {
		Map map = new HashMap();
		Properties properties = new Properties();
		properties.load(inputStream);
		Enumeration enumeration = properties.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			BeanInfoConfigItem item = new BeanInfoConfigItem();
			item.setLabel(toUTF8(properties.getProperty(key)));
			map.put(key, item);
		}
		return map;
	}
	
	private static String toUTF8(String s) throws Exception {
		// Properties.load reads the stream as ISO-8859-1, so turning each label back into those
		// bytes and decoding them as UTF-8 recovers text written in UTF-8.
		return new String(s.getBytes("ISO8859_1"), "UTF-8");
	}
	/**
	 * 得到当前类实现的接口以及其继承的父类的class对象
	 */
	private static List getAllInterfacesAndSuperclasses(Class clazz) {
		List allInterfacesList = ClassUtils.getAllInterfaces(clazz);
		allInterfacesList.addAll(ClassUtils.getAllSuperclasses(clazz));
		Iterator it = allInterfacesList.iterator();
		while (it.hasNext()) {
			if (((Class)it.next()).equals(Object.class))
				it.remove();
		}
		allInterfacesList.add(clazz);
		return allInterfacesList;
	}
}
