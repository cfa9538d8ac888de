/*
 * Declares a callback that receives one of three action constants (0 add, 1 update, 2 delete) and
 * the affected business code.
 */
package com.callaria.component.bizcode.logic;

import com.callaria.component.bizcode.bean.BizCode;

public interface BizCodeCallback {
	public final static int ACTION_ADD = 0;
	public final static int ACTION_UPDATE = 1;
	public final static int ACTION_DELETE = 2;
	public void execute(int action, BizCode code);
}
