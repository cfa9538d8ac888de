package com.callaria.component.bizcode.logic;

import com.callaria.component.bizcode.bean.BizCode;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizcodeMapping;

import java.util.List;

/**
 * 外部组件访问BizCode组件的接口
 */
public interface BizCodeFacade {	
	/**
	 * 返回指定类型的业务代码集
	 * @param bizType 业务代码类型
	 * @return
	 */
	public List getBizCodes(String bizType);

	/**
	 * 返回指定的BizCode
	 * @param bizCodePath 业务代码路径，等同于dsCode
	 * @return
	 */
	public BizCode getBizCode(String bizCodePath);
	
	/**
	 * @param bizCodePath 业务代码路径，等同于dsCode
	 * @param bizCodeSep 业务代码的级别分隔符
	 * @return
	 */
	public BizCode getBizCode(String bizCodePath, String bizCodeSep);
	
	/**
	 * 更新BizCode至数据库中
	 * @param bizCode
	 */
	public void updateBizCode(BizCode bizCode);
	
	/**
	 * 返回指定的BizCode的所有后代节点
	 * 
	 * @param bizCode
	 * @return
	 */
	public List<BizCodeBean> getMatchedBizCodes(BizCode bizCode);
	
	/**
	 * 删除指定的业务代码项
	 * 
	 * @param bizCodeId
	 */
	public void deleteBizCode(String  bizCodeId);
	/**
	 * 返回指定bizCodeType下的dsId为id的bizCode的下一层子集(在返回的List里面的元素类型是BizCodeBean类型)
	 * 
	 * @param bizCodeType
	 * @param id
	 * @return
	 */
	public List getChildren(String bizCodeType, String id);
	/**
	 * 返回指定业务代码的所有子节点
	 * 
	 * @param bizCodeBean
	 * @return
	 */
	public List getAllChildsBizCodes(BizCodeBean bizCodeBean);
	/**
	 * 通过标签名查找子业务代码
	 * @param dsCode
	 * 		父业务代码号
	 * @param dsBusinessName
	 * 		业务代码所属业务类型号
	 * @param dsLabel
	 * 		查询的标签名字
	 * @return 返回查询的子业务对象
	 */
	
	public BizCodeBean getSubBizCodeByLabel(String dsCode,String dsBusinessName,String dsLabel);
	
	/**
	 * 删除业务的的映射
	 * @param subBusinessDsId
	 */
	public void deleteBizcodeMapping(String subBusinessDsId);
	
	/**
	 * 插入业务的的映射
	 * @param bizcodeMapping
	 */
	public void insertBizcodeMapping(BizcodeMapping bizcodeMapping);
	
	/**
	 * 查询业务的的映射
	 * @param bizcodeMapping
	 */
	public List selectBizcodeMapping(BizcodeMapping bizcodeMapping);
}
