/*
 * Declares the manager operations on business codes: insert, update and delete, lookups by bean,
 * id, path, business name, parent and label, and the mapping and module operations. It also holds
 * the shared module state. Module groups a module name, a key and its list of type codes.
 * modulesCache maps keys to modules and, as an interface constant, is one instance seen by every
 * implementation and caller.
 */
package com.callaria.component.bizcode.logic.internal;

import com.callaria.component.bizcode.DuplicateBizCodeException;
import com.callaria.component.bizcode.bean.BizCode;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizcodeMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BizCodeManager的接口
 */
public interface BizCodeMgrFacade {

	/**
	 * Declared to throw DuplicateBizCodeException, so callers must handle a rejected duplicate.
	 */
	public BizCodeBean insertBizCode(BizCodeBean newBean)
			throws DuplicateBizCodeException;

	public BizCodeBean insertSubBizCode(String parentCode,
			BizCodeBean subCodeBean) throws DuplicateBizCodeException;

	/**
	 * Names extension field number index (from 1) desc on cd, stores the name for cd's dictionary
	 * and caches cd under its module.
	 */
	public BizCodeBean insertOrUpdateABizCode(int index, String desc,
			BizCodeBean cd);

	public BizCodeBean insertOrUpdateBizCodeExtend(BizCodeBean bizExtend);

	public int updateBizCode(BizCodeBean bizCodeBean);

	public int deleteBizCode(BizCodeBean bizCodeBean);

	public BizCodeBean getBizCode(BizCodeBean bizCodeBean);

	/**
	 * BizCodeFacadeImpl passes the code path here as id, with pathSep possibly null.
	 */
	public BizCodeBean loadBizCode(String id, String pathSep);

	public BizCodeBean getBizCodeById(String id);

	public List<BizCodeBean> getBizCodes();

	public BizCodeBean getBizCode(String bsName);

	public List<BizCodeBean> getMatchedBizCodes(BizCode bizCode);

	/**
	 * BizCodeFacadeImpl calls this with a bean holding only the business name, or holding the
	 * business name plus dsId.
	 */
	public List<BizCodeBean> getNextChildsBizCodes(BizCodeBean bizCodeBean);

	public List<BizCodeBean> getAllChildsBizCodes(BizCodeBean bizCodeBean);

	public List<BizCodeBean> getAllLeafBizCodes(BizCodeBean bizcode);

	public final static String INCIDENT_KIND = "incident_kind";
	public final static String INCIDENT_COMEFROM = "incident_comeFrom";
	public final static String INCIDENT_TECCATEGORY = "incident_tecCategory";
	public final static String INCIDENT_CATEGORY = "incident_category";
	public final static String INCIDENT_SOLVEMODE = "incident_solveMode";
	public final static String INCIDENT_FAULTTYPE1 = "incident_faultType1";
	public final static String INCIDENT_FAULTTYPE2 = "incident_faultType2";
	public final static String INCIDENT_CLOSECODE = "incident_closeCode";
	public final static String INCIDENT_SCORE = "incident_score";

	public final static String CHANGE_CATEGORY = "change_category";
	public final static String CHANGE_BIZTYPE = "change_bizType";
	public final static String CHANGE_IMPACT_USERS = "change_impact_users";
	/**
	 * Unlike the other CHANGE_ constants, this value does not begin with change_, so it cannot be
	 * found by that prefix.
	 */
	public final static String CHANGE_IMPACT_APPS = "ci_btype";
	public final static String CHANGE_SOURCE = "change_source";
	public final static String CHANGE_IMPORTANT = "change_important";
	public final static String CHANGE_IMPACT = "change_impact";
	public final static String CHANGE_EMERGENCY = "change_emergency";
	public final static String CHANGE_RISK = "change_risk";
	public final static String CHANGE_PRIORITY = "change_priority";

	public List<BizCodeBean> getBizCodesByBizName(String bizName);

	public static class Module {
		/**
		 * These fields have no modifier, so they are package-private and code in this package can
		 * set them without the setters.
		 */
		String moduleName;

		String moduleKey;

		List<BizCodeBean> types;

		public Module() {
			super();
		}

		public String getModuleKey() {
			return moduleKey;
		}

		public void setModuleKey(String moduleKey) {
			this.moduleKey = moduleKey;
		}

		public String getModuleName() {
			return moduleName;
		}

		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}

		public List<BizCodeBean> getTypes() {
			return types;
		}

		public void setTypes(List<BizCodeBean> types) {
			this.types = types;
		}

		/**
		 * 取管理标识为1那些的类型
		 * @return
		 */
		public List<BizCodeBean> getMgrFlag_1_Types() {
			// With no types list, the result is an immutable empty list; otherwise it is a new
			// mutable list. Callers must therefore not add to the result in the null case.
			if(types == null) return Collections.emptyList();
			List<BizCodeBean> resultList = new ArrayList<BizCodeBean>();
			for(BizCodeBean bizcode : types) {
				// Comparing from the literal side keeps a null mgrFlag from throwing. Such codes,
				// like any flag other than exactly "1", are left out. Example: flags "1", null and
				// "0" give a one-element result.
				if("1".equals(bizcode.getMgrFlag())) {
					resultList.add(bizcode);
				}
			}
			return resultList;
		}
	}

	/**
	 * All implementations share this map. It is a plain HashMap with no locking of its own, and it
	 * accepts a null key.
	 */
	public final static Map<String, Module> modulesCache = new HashMap<String, Module>();

	public void insertModule(BizCodeBean bizCodeBean);
	
	public void deleteModule(String moduleKey);
	public void deleteModuleByBusinessName(String businessName);

	public boolean checkExistModule(String moduleKey);

	/**
	 * 取得某个模块管理平台的bizcode
	 * @param bizKey
	 * @return
	 */
	public BizCodeBean getModuleBizCode(String bizKey);
	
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
	 * 插入业务的的映射
	 * @param bizcodeMapping
	 */
	public void insertBizcodeMapping(BizcodeMapping bizcodeMapping);
	
	/**
	 * 查询业务的的映射
	 * @param bizcodeMapping
	 */
	public List selectBizcodeMapping(BizcodeMapping bizcodeMapping);
	
	/**
	 * 删除业务的的映射
	 * @param subBusinessDsId
	 */
	public void deleteBizcodeMapping(String subBusinessDsId);
	/**
	 * 根据必要参数进行查询，但会保存所传递的值
	 * @param parentDsCode   业务父节点
	 * @param bizCodeBean    要保存的业务节点
	 * @return
	 */
	public BizCodeBean saveSubBizCode(String parentDsCode, BizCodeBean bizCodeBean)
			throws DuplicateBizCodeException;

	
}
