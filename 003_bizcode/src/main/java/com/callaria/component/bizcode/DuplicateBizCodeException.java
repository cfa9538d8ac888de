/*
 * Defines a checked exception for duplicate business codes, plus an enum of three duplicate kinds,
 * each carrying a description text and a negative error code (-1, -2 or -3). getDuplicate maps an
 * error code back to its kind, and the constructor taking a Duplicate uses that kind's description
 * as the exception message.
 */
package com.callaria.component.bizcode;

/**
 * 重复业务编码异常.
 * 
 */
public class DuplicateBizCodeException extends Exception {
	private static final long serialVersionUID = -1233808969775887908L;

	/**
	 * 业务编码重复的类型
	 * 
	 */
	public static enum Duplicate {
		/**
		 * 编码存在重复
		 */
		DUPLICATE_CODE {
			@Override
			public String getDesc() {
				return "重复的业务编码";
			}

			@Override
			public int getErrorCode() {

				return -2;
			}
		},
		/**
		 * 业务名称存在重复
		 */
		DUPLICATE_BUSINESSNAME {
			@Override
			public String getDesc() {

				return "重复的业务业务名称";
			}

			@Override
			public int getErrorCode() {

				return -3;
			}
		},
		/**
		 * 编码为空
		 */
		DUPLICATE_NULL {
			@Override
			public String getDesc() {
				return "重复的空编码";
			}

			@Override
			public int getErrorCode() {

				return -1;
			}
		};

		/**
		 * Searches the three constants in declaration order; any code other than -1, -2 or -3, for
		 * example 0, falls back to DUPLICATE_CODE instead of returning null.
		 */
		public static Duplicate getDuplicate(int errorCode) {
			for (Duplicate du : Duplicate.values()) {
				if (du.getErrorCode() == errorCode) {
					return du;
				}
			}
			return DUPLICATE_CODE;
		}

		/**
		 * 错误描述
		 * 
		 * @return
		 */
		public abstract String getDesc();

		/**
		 * 错误码
		 * 
		 * @return
		 */
		public abstract int getErrorCode();
	}

	public DuplicateBizCodeException() {
	}

	public DuplicateBizCodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DuplicateBizCodeException(String message) {
		super(message);
	}

	public DuplicateBizCodeException(Throwable cause) {
		super(cause);
	}

	public DuplicateBizCodeException(Duplicate du) {
		this(du.getDesc());
	}
}
