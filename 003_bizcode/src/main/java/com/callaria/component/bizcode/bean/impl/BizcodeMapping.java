/*
 * Row linking one dictionary entry to another by their dsIds, under an id of its own that
 * insertBizcodeMapping fills in. selectBizcodeMapping can find rows by an example carrying only
 * the source dsId.
 */
package com.callaria.component.bizcode.bean.impl;

/**
 * 业务字典之间的映射：源字典项映射到目标字典项.
 * 
 */
public class BizcodeMapping extends Dictionary {

	private static final long serialVersionUID = 1L;

	private String id;

	/* 源字典项的dsId，删除映射时按此删除 */
	private String sourceDsId;

	/* 映射到的字典项的dsId */
	private String targetDsId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSourceDsId() {
		return sourceDsId;
	}

	public void setSourceDsId(String sourceDsId) {
		this.sourceDsId = sourceDsId;
	}

	public String getTargetDsId() {
		return targetDsId;
	}

	public void setTargetDsId(String targetDsId) {
		this.targetDsId = targetDsId;
	}
}
