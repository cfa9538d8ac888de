/*
 * Reads typed values out of a string-keyed parameter map in two styles. The check methods require
 * the key and turn absence or bad format into IllegalArgumentException naming the key. The get
 * methods return a supplied default or null instead, logging a warning when conversion fails. Each
 * typed reader first looks up the raw string, and both date readers share one "yyyy-MM-dd
 * HH:mm:ss" formatter.
 */
package com.callaria.component.pmservice.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringMapParams {
	private static final Log logger = LogFactory.getLog(StringMapParams.class);
	/**
	 * SimpleDateFormat keeps mutable parse state and is not thread-safe, so every parse below
	 * synchronizes on this single instance; any new use must do the same.
	 */
	private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 检查并获取一个字符串参数值
	 * @param params 参数表
	 * @param key 参数名
	 * @return 若找到参数，进行返回；否则，抛出IllegalArgumentException
	 */
	public static String checkParamString(Map<String, String> params, String key) {
		String value = params.get(key);
		// Only a missing key or null mapping fails; an empty string passes through and is
		// returned.
		if (value == null)
			throw new IllegalArgumentException(String.format("必需的参数[%s]未提供", key));
		return value;
	}

	/**
	 * 检查并获取一个日期型参数值
	 * @param params 参数表
	 * @param key 参数名
	 * @return 若找到参数，进行返回；否则，抛出IllegalArgumentException
	 */
	public static Date checkParamDate(Map<String, String> params, String key) {
		String value = checkParamString(params, key);
		try {
			synchronized (DATETIME_FORMAT) {
				// The formatter is lenient by default, so month 13 rolls into January of the next
				// year instead of failing, and text after a valid date prefix is ignored.
				return DATETIME_FORMAT.parse(value);
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(String.format("必需的参数[%s]未按正确的日期格式[yyyy-MM-dd HH:mm:ss]提供", key), e);
		}
	}

	/**
	 * 检查并获取一个布尔型参数值
	 * @param params 参数表
	 * @param key 参数名
	 * @return 若找到参数，进行返回；否则，抛出IllegalArgumentException
	 */
	public static boolean checkParamBoolean(Map<String, String> params, String key) {
		try {
			// parseBoolean gives true only for "true" in any letter case; "yes", "1" or "" give
			// false rather than an error.
			return Boolean.parseBoolean(checkParamString(params, key));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(String.format("必需的参数[%s]未按正确的数字格式提供", key), e);
		}
	}

	/**
	 * 检查并获取一个数字型参数值
	 * @param params 参数表
	 * @param key 参数名
	 * @return 若找到参数，进行返回；否则，抛出IllegalArgumentException
	 */
	public static int checkParamInteger(Map<String, String> params, String key) {
		try {
			// Accepts an optionally signed base-10 int; "12a", "" or a value beyond int range
			// throw and are rethrown with the key named.
			return Integer.parseInt(checkParamString(params, key));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(String.format("必需的参数[%s]未按正确的数字格式提供", key), e);
		}
	}

	public static boolean getParamBoolean(Map<String, String> params, String key,
			boolean defaultValue) {
		// A missing key returns the default without logging; present text reads as in
		// checkParamBoolean, so "TRUE" gives true and "on" false.
		String value = getParamString(params, key);
		if (value == null)
			return defaultValue;
		try {
			return Boolean.parseBoolean(value);
		} catch (Exception e) {
			logger.warn(String.format("转换配置项[%s]布尔型失败，值[%s]。错误：%s", key, value, e));
			logger.debug("堆栈：", e);
			return defaultValue;
		}
	}

	/**
	 * get configuration value of the given key, returning null if not
	 * exist
	 */
	public static String getParamString(Map<String, String> params, String key) {
		Object obj = params.get(key);
		if (obj == null)
			return null;
		return obj.toString();
	}

	/**
	 * get configuration value of the given key, returning defaultValue if not
	 * exist
	 */
	public static String getParamString(Map<String, String> params, String key,
			String defaultValue) {
		// Only null falls back; an empty string is returned, not defaultValue.
		Object obj = params.get(key);
		if (obj == null)
			return defaultValue;
		return obj.toString();
	}

	public static int getParamInteger(Map<String, String> params, String key, int defaultValue) {
		String value = getParamString(params, key);
		if (value == null)
			return defaultValue;
		try {
			// "42" gives 42; " 42" or "" fails, logs a warning and returns defaultValue.
			return Integer.parseInt(value);
		} catch (Exception e) {
			logger.warn(String.format("转换配置项[%s]数值型失败，值[%s]。错误：%s", key, value, e));
			logger.debug("堆栈：", e);
			return defaultValue;
		}
	}

	public static long getParamLong(Map<String, String> params, String key,
			long defaultValue) {
		String value = getParamString(params, key);
		if (value == null)
			return defaultValue;
		try {
			// Same fallback as getParamInteger over long range, so "3000000000" parses here but
			// would give getParamInteger's default.
			return Long.parseLong(value);
		} catch (Exception e) {
			logger.warn(String.format("转换配置项[%s]数值型失败，值[%s]。错误：%s", key, value, e));
			logger.debug("堆栈：", e);
			return defaultValue;
		}
	}

	public static Date getParamDate(Map<String, String> params, String key) {
		String value = getParamString(params, key);
		// Empty text counts as absent, whereas checkParamDate sends "" to the parser and fails.
		if (value == null || value.length() == 0)
			return null;
		try {
			synchronized (DATETIME_FORMAT) {
				return DATETIME_FORMAT.parse(value);
			}
		} catch (ParseException e) {
			// Unlike checkParamDate, a malformed date gives null, as an absent key does; the
			// warning tells the two apart.
			logger.warn(String.format("转换配置项[%s]日期型失败，值[%s]。错误：%s", key, value, e));
			logger.debug("堆栈：", e);
			return null;
		}
	}
}
