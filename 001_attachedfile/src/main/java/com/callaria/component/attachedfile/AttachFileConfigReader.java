/*
 * Reads the attachment module's settings from a properties file. A JVM system property of the same
 * name takes precedence over the file, and ${name} references inside values are expanded.
 * getInstance creates one shared reader on first use. Its file path comes from the system property
 * attachFile.system.path, or else conf/system.properties under user.dir. getString does the lookup
 * and substitution, and getBoolean and the two-argument getString build on it, falling back to the
 * caller's default when it yields null.
 */
package com.callaria.component.attachedfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>title:附件配置读取器 </p>
 * <p>description:
 *   设计本配置读取器，目的在于使得附件这部分的代码具有一定的通用性，方便被多个系统使用
 * 
 * 在附件模块，本配置读取器不仅要求可以读取特定的配置文件，还要求能读出系统的属性。配置文件的属性可以在
 * 系统属性中进行更改。比如：应用程序使用的附件存储路径 </p>
 */

public class AttachFileConfigReader {

	private final static Log logger = LogFactory
			.getLog(AttachFileConfigReader.class);

	private static AttachFileConfigReader instance;
	
	// 配置文件路径对应的系统属性名
	public static final String OPT_SYSTEM_PATH = "attachFile.system.path";

	private Properties opts; // 客户化配置选项

	/**
	 * 构造函数
	 */
	public AttachFileConfigReader(String filename) {
		// A load failure is only logged and leaves opts empty, so every lookup then falls back to
		// system properties and the callers' defaults.
		opts = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(new File(filename));
			opts.load(is);
			logger.info(String.format("\u9644\u4ef6\u914d\u7f6e\u6587\u4ef6[%s]\u5df2\u88c5\u8f7d", filename));
		} catch (Exception e) {
			logger.warn(String.format("\u9644\u4ef6\u914d\u7f6e\u6587\u4ef6[%s]\u65e0\u6cd5\u88c5\u8f7d\uff0c\u5404\u914d\u7f6e\u9009\u9879\u5c06\u91c7\u7528\u9ed8\u8ba4\u503c", filename), e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
	
	public static AttachFileConfigReader getInstance() {
		// Created on the first call and reused after that, so the file is read once and later
		// changes to it are not seen.
		if (instance == null) {
			// 附件配置文件路径，若在系统属性中未设置，则采用默认值
			String filename = System.getProperty(OPT_SYSTEM_PATH,
					getUserDir() + "/conf/system.properties");
			instance = new AttachFileConfigReader(filename);
		}
		return instance;
	}

	/**
	 * 返回指定布尔型的配置信息
	 * 
	 * @param name
	 *            配置任务
	 * @param def
	 *            缺省值
	 * @return 如果该配置项不存在，或者格式无法识别，则返回缺省值
	 */
	public boolean getBoolean(String name, boolean def) {
		String value = getString(name);
		if (value == null)
			return def;
		try {
			// Only "true" or "false", in any case, is a boolean; any other value gives def.
			if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value))
				return def;
			return Boolean.parseBoolean(value);
		} catch (Exception err) {
			return def;
		}
	}

	/**
	 * 返回指定字符串型的配置信息
	 * 
	 * @param name
	 *            配置任务
	 * @return 如果该配置项不存在，则返回Null值
	 */
	public String getString(String name) {
		// 从系统属性中获取
		String value = System.getProperty(name);
		// 系统属性中不存在，再从配置文件属性中获取
		if (value == null)
			value = opts.getProperty(name);
		// 如果不存在，则直接返回
		if (value == null)
			return null;
		// 通过参考其他配置项的取值，替换${}配置项
		int from = 0;
		// Each pass replaces the first ${name} at or after from. With value "${a}/x" and a=d in
		// the file, the value becomes "d/x" and the scan restarts at pos, so a reference inside
		// the inserted text is expanded too. An unknown name leaves "${a}" in place, and the scan
		// moves past its closing brace. Placeholder names look in the file before system
		// properties, the reverse of the top-level lookup. A "${" with no closing brace after it
		// ends the loop.
		while (true) {
			int pos = value.indexOf("${", from);
			if (pos < 0)
				break;
			int endPos = value.indexOf("}", pos);
			if (endPos <= pos)
				break;
			String prop = value.substring(pos, endPos + 1);
			String propName = prop.substring(2, prop.length() - 1);
			String propValue = opts.getProperty(propName);
			if (propValue == null)
				propValue = System.getProperty(propName, prop);
			value = value.substring(0, pos) + propValue
					+ value.substring(endPos + 1);
			// 无法解析的配置项保留原样，继续向后查找
			from = propValue.equals(prop) ? endPos + 1 : pos;
		}
		return value;
	}

	/**
	 * 返回指定字符串型的配置信息
	 * 
	 * @param name
	 *            配置任务
	 * @param def
	 *            缺省值
	 * @return 如果该配置项不存在，则返回缺省值
	 */
	public String getString(String name, String def) {
		String value = getString(name);
		if (value == null)
			return def;
		else
			return value;
	}

	/**
	 * 返回应用程序的根目录
	 */
	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * 返回 Java 虚拟机安装目录
	 */
	public static String getJreDir() {
		return System.getProperty("java.home");
	}
}
