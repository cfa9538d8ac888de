/*
 * Holds one business dictionary node: its code, business name, value, label, status, validity
 * dates, display order, five extend values and six extend descriptions. It exposes them through
 * the BizCode read view. Identity comes from the inherited BizCodeKey id through getId, while
 * equals and hashCode look only at the business name. Several interface methods are aliases:
 * getType and getBusinessName both return dsBusinessName, and getDefaultFlag and getDefault both
 * return dsDefault. pathSep starts as "-", and the DAO changes it on beans it passes as query
 * parameters, for example "->" before it reads fullLabel.
 */
package com.callaria.component.bizcode.bean.impl;

import com.callaria.component.bizcode.bean.BizCode;

import java.util.Date;
import java.util.Map;

/**
 * ITIL业务字典实现.
 * 
 */
public class BizCodeBean extends BizCodeKey implements BizCode {

	private String mgrFlag;

	/**
	 * The DAO builds a child's code as the parent's code plus the next segment, so parent "01" and
	 * segment "05" give "0105".
	 */
	private String dsCode;

	/**
	 * Names the dictionary the node belongs to; getType and getBusinessName return it, and it is
	 * the only field that equals and hashCode use.
	 */
	private String dsBusinessName;

	private String dsValue;

	private String dsLabel;

	private String dsDescription;

	private String dsStatus;

	private Date dsBeginDate;

	private Date dsEndDate;

	private String dsOutCode;

	/**
	 * A primitive, so a bean that never had its order set reports 0.
	 */
	private int dsOrder;

	private String dsExtendKey;

	private String dsExtend1;

	private String dsExtend2;

	private String dsExtend3;

	private String dsExtend4;

	private String dsExtend5;

	private String module;

	/**
	 * 路径的例子:(东北地区->辽宁地区->大连市->西岗区) 转为字符串: "东北地区-辽宁地区-大连市-西岗区"
	 * 
	 */

	private String fullLabel;

	/**
	 * Returned by getDsDefault, getDefaultFlag and getDefault alike; per the interface, "Y" marks
	 * the default entry.
	 */
	private String dsDefault;

	private String memo;

	/**
	 * Primitive flag that is false unless it is set explicitly.
	 */
	private boolean builtin;

	private String dsExtend1Desc;

	private String dsExtend2Desc;

	private String dsExtend3Desc;

	private String dsExtend4Desc;

	private String dsExtend5Desc;

	private String dsExtend6Desc;

	private static final long serialVersionUID = 4002749952132375153L;

	/**
	 * The setter stores the caller's map itself, so later changes to that map show through this
	 * getter.
	 */
	private Map<String, String> extendsProperties;

	/**
	 * Passes the id to BizCodeKey, which is where getId later reads it.
	 */
	public BizCodeBean(String dsId) {
		super(dsId);
	}

	public BizCodeBean() {
		super();
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}

	/**
	 * 列级别的含义的说明
	 * 
	 * @return
	 */
	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDsDefault() {
		return dsDefault;
	}

	public void setDsDefault(String dsDefault) {
		this.dsDefault = dsDefault;
	}

	@Override
	public String getId() {
		// The id lives in the BizCodeKey superclass, not in this class.
		return super.getDsId();
	}

	@Override
	public String getLabel() {
		return dsLabel;
	}

	@Override
	public String getValue() {
		return dsValue;
	}

	@Override
	public String getFullLabel() {
		return fullLabel;
	}

	public void setFullLabel(String fullLabel) {
		this.fullLabel = fullLabel;
	}

	public String getDsCode() {
		return dsCode;
	}

	public void setDsCode(String dsCode) {
		this.dsCode = dsCode;
	}

	public String getDsBusinessName() {
		return dsBusinessName;
	}

	public void setDsBusinessName(String dsBusinessName) {
		this.dsBusinessName = dsBusinessName;
	}

	public String getDsValue() {
		return dsValue;
	}

	public void setDsValue(String dsValue) {
		this.dsValue = dsValue;
	}

	public String getDsLabel() {
		return dsLabel;
	}

	public void setDsLabel(String dsLabel) {
		this.dsLabel = dsLabel;
	}

	public String getDsDescription() {
		return dsDescription;
	}

	public void setDsDescription(String dsDescription) {
		this.dsDescription = dsDescription;
	}

	public String getDsStatus() {
		return dsStatus;
	}

	public void setDsStatus(String dsStatus) {
		this.dsStatus = dsStatus;
	}

	public Date getDsBeginDate() {
		return dsBeginDate;
	}

	public void setDsBeginDate(Date dsBeginDate) {
		this.dsBeginDate = dsBeginDate;
	}

	public Date getDsEndDate() {
		return dsEndDate;
	}

	public void setDsEndDate(Date dsEndDate) {
		this.dsEndDate = dsEndDate;
	}

	public String getDsOutCode() {
		return dsOutCode;
	}

	public void setDsOutCode(String dsOutCode) {
		this.dsOutCode = dsOutCode;
	}

	@Override
	public int getDsOrder() {
		return dsOrder;
	}

	public void setDsOrder(int dsOrder) {
		this.dsOrder = dsOrder;
	}

	public String getDsExtendKey() {
		return dsExtendKey;
	}

	public void setDsExtendKey(String dsExtendKey) {
		this.dsExtendKey = dsExtendKey;
	}

	public String getDsExtend1() {
		return dsExtend1;
	}

	public void setDsExtend1(String dsExtend1) {
		this.dsExtend1 = dsExtend1;
	}

	public String getDsExtend2() {
		return dsExtend2;
	}

	public void setDsExtend2(String dsExtend2) {
		this.dsExtend2 = dsExtend2;
	}

	public String getDsExtend3() {
		return dsExtend3;
	}

	public void setDsExtend3(String dsExtend3) {
		this.dsExtend3 = dsExtend3;
	}

	public String getDsExtend4() {
		return dsExtend4;
	}

	public void setDsExtend4(String dsExtend4) {
		this.dsExtend4 = dsExtend4;
	}

	public String getDsExtend5() {
		return dsExtend5;
	}

	public void setDsExtend5(String dsExtend5) {
		this.dsExtend5 = dsExtend5;
	}

	public String getDsExtend1Desc() {
		return dsExtend1Desc;
	}

	public void setDsExtend1Desc(String dsExtend1Desc) {
		this.dsExtend1Desc = dsExtend1Desc;
	}

	public String getDsExtend2Desc() {
		return dsExtend2Desc;
	}

	public void setDsExtend2Desc(String dsExtend2Desc) {
		this.dsExtend2Desc = dsExtend2Desc;
	}

	public String getDsExtend3Desc() {
		return dsExtend3Desc;
	}

	public void setDsExtend3Desc(String dsExtend3Desc) {
		this.dsExtend3Desc = dsExtend3Desc;
	}

	public String getDsExtend4Desc() {
		return dsExtend4Desc;
	}

	public void setDsExtend4Desc(String dsExtend4Desc) {
		this.dsExtend4Desc = dsExtend4Desc;
	}

	public String getDsExtend5Desc() {
		return dsExtend5Desc;
	}

	public void setDsExtend5Desc(String dsExtend5Desc) {
		this.dsExtend5Desc = dsExtend5Desc;
	}

	public String getDsExtend6Desc() {
		return dsExtend6Desc;
	}

	public void setDsExtend6Desc(String dsExtend6Desc) {
		this.dsExtend6Desc = dsExtend6Desc;
	}

	@Override
	public String getType() {

		// Same value as getDsBusinessName; the dictionary's business name serves as its type.
		return this.dsBusinessName;
	}

	@Override
	public String getDefaultFlag() {

		return this.dsDefault;
	}

	public Map<String, String> getExtendsProperties() {
		return extendsProperties;
	}

	public void setExtendsProperties(Map<String, String> extendsProperties) {
		this.extendsProperties = extendsProperties;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getMgrFlag() {
		return mgrFlag;
	}

	public void setMgrFlag(String mgrFlag) {
		this.mgrFlag = mgrFlag;
	}

	/**
	 * Separator between ancestor labels in fullLabel, as in the field example above.
	 */
	private String pathSep;

	{
		// The instance initializer runs for both constructors, so every new bean starts with "-"
		// until setPathSep changes it.
		pathSep = "-";
	}

	public String getPathSep() {
		return pathSep;
	}

	public void setPathSep(String pathSep) {
		this.pathSep = pathSep;
	}

	/**
	 * Equality compares only dsBusinessName, so two nodes of the same dictionary, for example a
	 * root and its child, count as equal; hashCode follows the same name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// BizCodeBean, even when the business names match.
		if (getClass() != obj.getClass())
			return false;
		BizCodeBean other = (BizCodeBean) obj;

		// Two beans with null business names count as equal.
		if (dsBusinessName == null) {
			if (other.dsBusinessName != null)
				return false;
		} else if (!dsBusinessName.equals(other.dsBusinessName))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null name, which matches equals treating two null names as equal.
		return dsBusinessName == null ? 0 : dsBusinessName.hashCode();
	}

	@Override
	public String getBusinessName() {

		// Alias of getType.
		return this.getDsBusinessName();
	}

	@Override
	public String getDefault() {

		// Alias of getDefaultFlag.
		return this.getDsDefault();
	}

}
