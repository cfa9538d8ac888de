/*
 * Implements the external business-code interface by forwarding each call to one injected
 * BizCodeMgrFacade. Where the manager expects a bean, it wraps a bare id or type name in a new
 * BizCodeBean first. setBizMgr must run before any call that reaches the manager, because those
 * methods dereference bizMgr.
 */
package com.callaria.component.bizcode.logic;

import com.callaria.component.bizcode.bean.BizCode;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizcodeMapping;
import com.callaria.component.bizcode.logic.internal.BizCodeMgrFacade;

import java.util.Collections;
import java.util.List;

/**
 * BizCodeFacade的实现
 */
public class BizCodeFacadeImpl implements BizCodeFacade {
	private BizCodeMgrFacade bizMgr;

	public BizCodeFacadeImpl() {
	}

	/**
	 * Externalized dependency.
	 */
	public void setBizMgr(BizCodeMgrFacade bizMgr) {
		this.bizMgr = bizMgr;
	}

	public List getBizCodes(String bizCodeType) {
		return getChildBizCodes(bizCodeType);
	}

	public BizCode getBizCode(String bizCodePath) {
		// Passes null as the separator, which leaves the separator handling to loadBizCode.
		return getBizCode(bizCodePath, null);
	}

	public BizCode getBizCode(String bizCodePath, String bizCodeSep) {
		return bizMgr.loadBizCode(bizCodePath, bizCodeSep);
	}

	public void updateBizCode(BizCode bizCode) {
		// The cast requires the argument to be a BizCodeBean; any other BizCode implementation
		// fails here with ClassCastException.
		bizMgr.updateBizCode((BizCodeBean) bizCode);
	}

	public List<BizCodeBean> getMatchedBizCodes(BizCode bizCode) {
		return bizMgr.getMatchedBizCodes(bizCode);
	}

	public void deleteBizCode(String dsId) {
		// The manager receives a bean whose only set field is dsId.
		BizCodeBean bcb = new BizCodeBean();
		bcb.setDsId(dsId);
		bizMgr.deleteBizCode(bcb);
	}

	public List getChildBizCodes(String bizCodeType) {
		// A null type never reaches the manager and returns the shared immutable empty list, so
		// callers must not add to the result. Otherwise the bean carries only the business name,
		// unlike getChildren, which also sets dsId.
		if (bizCodeType != null) {
			BizCodeBean bean = new BizCodeBean();
			bean.setDsBusinessName(bizCodeType);
			return bizMgr.getNextChildsBizCodes(bean);
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * There is no null check here, unlike getChildBizCodes, so a null type or id goes to the
	 * manager unchanged.
	 */
	public List getChildren(String bizCodeType, String id) {
		BizCodeBean bcb = new BizCodeBean();
		bcb.setDsBusinessName(bizCodeType);
		bcb.setDsId(id);
		return bizMgr.getNextChildsBizCodes(bcb);
	}

	public List getAllChildsBizCodes(BizCodeBean bizCodeBean) {
		return bizMgr.getAllChildsBizCodes(bizCodeBean);
	}
	@Override
	public BizCodeBean getSubBizCodeByLabel(String dsCode, String dsBusinessName, String dsLabel) {
		return bizMgr.getSubBizCodeByLabel(dsCode,dsBusinessName,dsLabel);
	}

	@Override
	public void deleteBizcodeMapping(String subBusinessDsId) {
		bizMgr.deleteBizcodeMapping(subBusinessDsId);
	}

	@Override
	public void insertBizcodeMapping(BizcodeMapping bizcodeMapping) {
		bizMgr.insertBizcodeMapping(bizcodeMapping);
	}

	@Override
	public List selectBizcodeMapping(BizcodeMapping bizcodeMapping) {
		return bizMgr.selectBizcodeMapping(bizcodeMapping);
	}

}
