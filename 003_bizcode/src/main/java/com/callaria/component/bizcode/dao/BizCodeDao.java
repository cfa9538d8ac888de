package com.callaria.component.bizcode.dao;

import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizCodeKey;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * 业务字典数据访问接口.
 * 
 */
public interface BizCodeDao extends BaseEnityDao<BizCodeBean, BizCodeKey> {

	/**
	 * 插入一个业务编码
	 * 
	 * @param ds
	 * @return
	 */
	public int insertBizCode(BizCodeBean ds) throws DataAccessException;

	/**
	 * 插入指定父亲节点的子节点(需要指定父亲节点)
	 * 
	 * @param parentCode
	 *            父亲节点的编码
	 * @param ds
	 * @return
	 */
	public int insertSubBizCode(String parentCode, BizCodeBean ds) throws DataAccessException;

	/**
	 * 获得包含属性值的对象(进行过属性筛选)
	 * 
	 * @param ds
	 * @return
	 */
	public List<BizCodeBean> getBizCodeProperiesNotEmpty(BizCodeBean ds) throws DataAccessException;

	/**
	 * 获得下级字典,未选中父节点时返回根业务字典名称列表；选中父节点时返回子节点
	 * 
	 * @param ds
	 * @return
	 */
	public List<BizCodeBean> getSubBizCodes(BizCodeBean ds) throws DataAccessException;

	/**
	 * 通过业务名称取得根节点
	 */
	public BizCodeBean getRootBizCode(String businessName) throws DataAccessException;

	/**
	 * 取出业务名称对应的所有业务节点(不包括自己)
	 * 
	 * @param ds
	 * @return
	 */
	public List<BizCodeBean> getAllSubBizCodes(BizCodeBean ds) throws DataAccessException;

	/**
	 * 取出业务名称对应的所有叶子业务节点(不包括自己)
	 * 
	 * @param ds
	 * @return
	 */

	public List<BizCodeBean> selectAllLeafBizCodes(BizCodeBean ds) throws DataAccessException;

	/**
	 * 通过业务名称和唯一编码，取得用户自定义层级编码
	 * 
	 * @param ds
	 * @return
	 */
	public BizCodeBean getBizCode(BizCodeBean ds) throws DataAccessException;

	/**
	 * 取得所有根业务字典
	 * 
	 * @return
	 */
	public List<BizCodeBean> getRootBizCodes() throws DataAccessException;

	/**
	 * 插入或更新扩展字段说明
	 * 
	 * @param cd
	 */
	public void insertOrUpdateBizCodeExtend(BizCodeBean cd) throws DataAccessException;

	/**
	 * 删除一个扩展业务字段描述
	 * 
	 * @param cd
	 */
	public void deleteBizCodeExtend(BizCodeBean cd) throws DataAccessException;

	/**
	 * 指定业务字典索引，更新其描述
	 * 
	 * @param index
	 * @param desc
	 * @param cd
	 * @throws DataAccessException
	 */
	public void updateBizCodeExtend(int index, String desc, BizCodeBean cd) throws DataAccessException;

	/**
	 * 返回指定层级字典
	 * 
	 * @param id
	 * @param pathSep
	 *            层级分割符
	 * @return
	 */
	public BizCodeBean load(String id, String pathSep);

	/**
	 * 通过dsLabel取得子节点
	 * 
	 * @param dsCode字典编码
	 * @param dsBusinessName
	 * @param dsLabel
	 * @return
	 */
	public BizCodeBean getSubBizCodeByLabel(String dsCode, String dsBusinessName, String dsLabel);

	/**
	 * Removes the dictionary with this business name together with its sub-entries, as the
	 * implementation states.
	 */
	public void deleteBizcodeByBusinessName(String businessName);

	/**
	 * 更新删除标志
	 * 
	 * @param dsId
	 * @return
	 */
	public int updateDeleteStatus(String dsId);
}
