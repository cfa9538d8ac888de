/*
 * Process-wide holder through which code reaches the business-code facade and its manager. Both
 * references start null and stay null until their setters run.
 */
package com.callaria.component.bizcode.logic;

import com.callaria.component.bizcode.logic.internal.BizCodeMgrFacade;

public final class BizCodeFacadeMgr {
	private static BizCodeFacadeMgr instance;

	private BizCodeFacade bizCodeFacade;
	private BizCodeMgrFacade bizCodeMgrFacade;

	private BizCodeFacadeMgr() {
	}

	public static BizCodeFacadeMgr getInstance() {
		// Created lazily on first call, with no locking.
		if (instance == null)
			instance = new BizCodeFacadeMgr();
		return instance;
	}

	public BizCodeFacade getBizCodeFacade() {
		return bizCodeFacade;
	}

	public void setBizCodeFacade(BizCodeFacade bizCodeFacade) {
		this.bizCodeFacade = bizCodeFacade;
	}

	public BizCodeMgrFacade getBizCodeMgrFacade() {
		return bizCodeMgrFacade;
	}

	public void setBizCodeMgrFacade(BizCodeMgrFacade bizCodeMgrFacade) {
		this.bizCodeMgrFacade = bizCodeMgrFacade;
	}

}
