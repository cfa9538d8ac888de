package com.callaria.component.bizcode.logic;

/**
 * 资源管理器监听接口(此接口用于Bizcode中获取通告对象)
 */
public interface ResManageListener {

	/**
	 * 添加时对分权分域的处理
	 */
	public void notifyAddingResInst(String resDefType, String resID);

	/**
	 * 修改时对分权分域的处理
	 */
	public void notifyUpdatingResInst(String resDefType, String resID);

	/**
	 * 删除资源实例
	 * 
	 * @param resID
	 */
	public void notifyDeletingResInst(String resID);
}
