package com.callaria.component.bizcode.bean;

/**
 * 业务编码接口.
 * 
 * 
 */
public interface BizCode {
	/**
	 * 真实的业务字典唯一标识id
	 * 
	 * @return
	 */
	public String getId();

	/**
	 * 业务字典示别(子)
	 * 
	 * @return
	 */
	public String getLabel();

	/**
	 * 业务字典路径示别，有上级父节点的按层级展示,（父类->子类）
	 * 
	 * @return
	 */
	public String getFullLabel();

	/**
	 * 业务字典值
	 * 
	 * @return
	 */
	public String getValue();

	/**
	 * 业务字典类型
	 * 
	 * @return
	 */
	public String getType();

	/**
	 * 默认标识
	 * 
	 * @return Y：是默认值
	 */
	public String getDefaultFlag();

	/**
	 * 显示排序
	 * 
	 * @return
	 */
	public int getDsOrder();

	/**
	 * 业务名称
	 * 
	 * @return
	 */
	public String getBusinessName();

	/**
	 * 默认标识
	 * 
	 * @return Y：是默认值
	 */
	public String getDefault();

}
