package com.callaria.common.util;

/**
 * 生成记录主键用的唯一标识
 */
public final class UUID {

	private UUID() {
	}

	/**
	 * A new random id: 32 lower-case hex digits, without the dashes of java.util.UUID.
	 */
	public static String getUUID() {
		// replace, not replaceAll: the dash is taken literally, not as a regex.
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
