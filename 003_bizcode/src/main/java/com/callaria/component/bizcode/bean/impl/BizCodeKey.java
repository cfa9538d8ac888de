/*
 * Dictionary key made of the inherited Dictionary fields plus the entry's dsId, set by constructor
 * or setter.
 */
package com.callaria.component.bizcode.bean.impl;

/**
 * 业务字典的主键.
 * 
 */
public class BizCodeKey extends Dictionary {

	private static final long serialVersionUID = 1L;

	private String dsId;

	public BizCodeKey() {
	}

	public BizCodeKey(String dsId) {
		this.dsId = dsId;
	}

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}
}
