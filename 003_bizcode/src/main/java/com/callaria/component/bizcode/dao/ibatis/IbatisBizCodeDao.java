/*
 * Stores dictionary nodes through iBATIS, naming every statement by prefixing
 * "bizcodemgr.ITIL_BIZCODE." to a statement id, and inherits the basic CRUD calls from
 * IbatisDaoSupport. Adding a child node asks the database for the next free code segment under the
 * parent. It rejects a full level, appends the segment to the parent's code, then goes through
 * insertBizCode, which assigns a UUID id if the bean has none. The per-business-name extend row
 * holds the extend field descriptions and also serves as the root node read by getRootBizCode.
 * insertOrUpdateBizCodeExtend and updateBizCodeExtend maintain that row.
 */
package com.callaria.component.bizcode.dao.ibatis;

import com.callaria.common.util.UUID;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizCodeKey;
import com.callaria.component.bizcode.dao.BizCodeDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Ibatis实现的业务字典数据访问层.
 * 
 */
public class IbatisBizCodeDao extends IbatisDaoSupport<BizCodeBean, BizCodeKey> implements BizCodeDao {

	/**
	 * 获得包含属性值的对象(进行过属性筛选)
	 * 
	 * @param ds
	 * @return
	 */
	@Override
	public List<BizCodeBean> getBizCodeProperiesNotEmpty(BizCodeBean ds) throws DataAccessException {

		return getSqlMapClientTemplate().queryForList(getNameSpace() + "selectByBizCodeNotEmptyProperties", ds);
	}

	@Override
	public BizCodeBean selectByPrimaryKey(BizCodeKey key) {

		return super.selectByPrimaryKey(key);
	}

	/**
	 * 获得下级字典,未选中父节点时返回根业务字典名称列表；选中父节点时返回子节点
	 * 
	 * @param ds
	 * @return
	 */
	@Override
	public List<BizCodeBean> getSubBizCodes(BizCodeBean ds) throws DataAccessException {

		return getSqlMapClientTemplate().queryForList(getNameSpace() + "selectSubBizCodes", ds);

	}

	@Override
	public String getNameSpace() {

		// Ends with a dot so that statement ids can be appended directly, as in
		// "bizcodemgr.ITIL_BIZCODE.insert".
		return "bizcodemgr.ITIL_BIZCODE.";
	}

	/**
	 * 插入指定父亲节点的子节点(需要指定父亲节点)
	 * 
	 * @param parentCode
	 *            父亲节点的编码
	 * @param ds
	 * @return
	 */
	public int insertSubBizCode(String parentCode, BizCodeBean ds) throws DataAccessException {

		SqlMapClientTemplate smc = getSqlMapClientTemplate();
		// A null parent is treated as "", so the new node gets a top-level code and the length
		// arithmetic below does not throw.
		if (parentCode == null) {

			parentCode = "";
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("dsBusinessName", ds == null ? null : ds.getDsBusinessName());
		m.put("parentCode", parentCode);
		// The 1-based position just after the parent code, passed to the statement as text: "3"
		// for parent "01", "1" for a top-level node.
		m.put("starts", "" + (parentCode.length() + 1));
		// The statement returns the next segment to use under this parent within this business
		// name.
		String nextCode = (String) smc.queryForObject(getNameSpace() + "selectNextDSCode", m);
		// No value, for example when the parent has no children yet, starts the level at "01".
		if (nextCode == null || "".equals(nextCode)) {

			nextCode = "01";
		}
		// A '#' in the returned value is how the statement reports that the level is full; the
		// error message says each level holds at most 99 children.
		if (ds != null && nextCode.contains("#")) {

			// 取得父节点的完整路径，用于提示信息
			BizCodeBean bcb = new BizCodeBean();
			bcb.setDsBusinessName(ds.getDsBusinessName());
			bcb.setDsCode(parentCode);
			bcb.setPathSep("->");
			// Reads the parent's path joined with "->", so the message can show the root label
			// followed by that path, for example "Root->A->B".
			bcb = this.getBizCode(bcb);
			BizCodeBean rb = this.getRootBizCode(ds.getDsBusinessName());
			String dsLabel = rb.getDsLabel();
			if (bcb != null) {
				dsLabel = dsLabel + "->" + bcb.getFullLabel();
			}
			throw new IllegalArgumentException("业务字典编码每个层级最多只能添加99个子节点，[" + dsLabel + "]已经超出，请合理调整层次来解决！");
		}
		if (ds != null) {
			// The segment is trimmed before it is appended, so parent "01" with segment "05"
			// becomes code "0105"; a null ds skips this, and insertBizCode then returns -1.
			ds.setDsCode(parentCode + nextCode.trim());
		}
		return insertBizCode(ds);
	}

	/**
	 * 插入一个业务编码
	 * 
	 * @param ds
	 * @return
	 */
	@Override
	public int insertBizCode(BizCodeBean ds) throws DataAccessException {

		// Returns -1 only for null input and 0 after an insert; insert failures surface as Spring
		// DataAccessException instead of a return code.
		if (ds == null) {
			// 业务字典为null，直接返回-1
			return -1;
		}
		// A null or empty id is replaced by a fresh UUID written into the caller's bean, so the
		// caller can read the new id afterwards.
		if (ds.getDsId() == null || "".equals(ds.getDsId())) {
			ds.setDsId(UUID.getUUID());
		}
		super.insert(ds);
		return 0;
	}

	/**
	 * 取出业务名称对应的所有业务节点(不包括自己)
	 * 
	 * @param ds
	 * @return
	 */
	@Override
	public List<BizCodeBean> getAllSubBizCodes(BizCodeBean ds) throws DataAccessException {

		return getSqlMapClientTemplate().queryForList(getNameSpace() + "selectAllSubBizCodes", ds);
	}

	/**
	 * 通过业务名称和唯一编码，取得用户自定义层级编码
	 * 
	 * @param ds
	 * @return
	 */
	@Override
	public BizCodeBean getBizCode(BizCodeBean ds) {

		// 这里有点特殊，必须用dsBusinessName+ds_Code才是联合唯一主键，所以该方法返回一个普通对象.
		return (BizCodeBean) getSqlMapClientTemplate().queryForObject(getNameSpace() + "selectBy_DS", ds);
	}

	@Override
	public List<BizCodeBean> getRootBizCodes() throws DataAccessException {

		// The statement takes no parameter object, so null is passed.
		return getSqlMapClientTemplate().queryForList(getNameSpace() + "selectRootBizCodes", null);
	}

	/**
	 * Not part of BizCodeDao; updateBizCodeExtend uses it when its update matched no row.
	 */
	public void insertCodeDictionaryExtend(BizCodeBean cd) throws DataAccessException {

		getSqlMapClientTemplate().insert(getNameSpace() + "insertBizCodeExtend", cd);
	}

	@Override
	public void insertOrUpdateBizCodeExtend(BizCodeBean cd) throws DataAccessException {
		// 查询当前修改的业务字典名称在数据库里是否已经存在属性配置行
		if (getSqlMapClientTemplate().queryForObject(getNameSpace() + "selectBizCodeExtend", cd) == null) {

			// The existence check and the insert or update run as two separate statements.
			getSqlMapClientTemplate().insert(getNameSpace() + "insertBizCodeExtend", cd);
		} else {

			getSqlMapClientTemplate().update(getNameSpace() + "updateBizCodeExtendByCode", cd);
		}
	}

	@Override
	public void deleteBizCodeExtend(BizCodeBean cd) throws DataAccessException {

		getSqlMapClientTemplate().delete(getNameSpace() + "deleteBizCodeExtend", cd);
	}

	@Override
	public BizCodeBean getRootBizCode(String bsName) throws DataAccessException {

		BizCodeBean bizcode = new BizCodeBean();
		bizcode.setDsBusinessName(bsName);
		// Reuses the statement that insertOrUpdateBizCodeExtend uses for its existence check, with
		// a bean carrying only the business name, so the root node is read from the extend row.
		return (BizCodeBean) getSqlMapClientTemplate().queryForObject(getNameSpace() + "selectBizCodeExtend", bizcode);

	}

	@Override
	public void updateBizCodeExtend(int index, String desc, BizCodeBean cd) throws DataAccessException {

		// Indices above 5, for example 6, return without touching the database.
		if (index > 5) {
			// 索引超出范围
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("index", "" + index);
		map.put("desc", desc);
		map.put("bsName", cd.getDsBusinessName());
		// The map passes index and name as strings; the result is the number of rows the update
		// affected.
		int result = getSqlMapClientTemplate().update(getNameSpace() + "updateBizCodeExtend", map);
		// When no row was updated, the extend row is inserted from cd itself, to which the facade
		// has already given desc.
		if (result == 0) {
			// 属性可能不存在，插入新属性
			this.insertCodeDictionaryExtend(cd);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.callaria.component.bizcode.dao.BizCodeDao#load(java.lang.String,
	 *      java.lang.String)
	 */

	public BizCodeBean load(String id, String pathSep) {

		BizCodeBean bcb = new BizCodeBean();
		bcb.setDsId(id);
		// With a null separator the bean keeps its default "-", so load(id, null) joins labels
		// with "-".
		if (pathSep != null) {

			bcb.setPathSep(pathSep);
		}
		return (BizCodeBean) getSqlMapClientTemplate().queryForObject(getNameSpace() + "load", bcb);
	}

	/**
	 * 取出业务名称对应的所有叶子业务节点(不包括自己)
	 * 
	 * @param ds
	 * @return
	 */

	public List<BizCodeBean> selectAllLeafBizCodes(BizCodeBean ds) throws DataAccessException {

		return getSqlMapClientTemplate().queryForList(getNameSpace() + "selectAllLeafBizCodes", ds);
	}

	/**
	 * 通过dsLabel取得子节点
	 * 
	 * @param dsCode字典编码
	 * @param dsBusinessName
	 * @param dsLabel
	 * @return
	 */
	public BizCodeBean getSubBizCodeByLabel(String dsCode, String dsBusinessName, String dsLabel) {

		// The map keys must match the parameter names the selectSubBizCodeByLabel statement reads.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dsCode", dsCode);
		map.put("dsLabel", dsLabel);
		map.put("dsBusinessName", dsBusinessName);
		return (BizCodeBean) getSqlMapClientTemplate().queryForObject(getNameSpace() + "selectSubBizCodeByLabel", map);
	}

	/**
	 * 根据业务字典名称删除这条业务字典及子业务字典
	 * 
	 * @param businessName
	 */
	public void deleteBizcodeByBusinessName(String businessName) {

		// A single statement keyed only by the business name.
		getSqlMapClientTemplate().delete(getNameSpace() + "deleteBizcodeByBusinessName", businessName);
	}
	
	/**
	 * 更新删除标志
	 * @param dsId
	 * @return
	 */
	@Override
	public int updateDeleteStatus(String dsId) {
		// Runs an update statement rather than a delete and returns the number of affected rows.
		return getSqlMapClientTemplate().update(getNameSpace() + "updateDeleteStatus", dsId);
	
	}
}
