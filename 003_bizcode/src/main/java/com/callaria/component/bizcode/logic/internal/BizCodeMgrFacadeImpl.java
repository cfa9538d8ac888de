/*
 * Manages business codes over two DAOs. Inserts, updates and deletes go to the code DAO, and
 * registered callbacks are told about them. List queries are passed through the filter chain
 * before they are returned. Root codes are also kept in a module cache keyed by module name, which
 * getBizCodes fills once when it is empty and which the extension and module methods then change
 * one entry at a time. Spring collects the callbacks during bean-factory post-processing, and the
 * filter chain must be injected before any list query runs.
 */
package com.callaria.component.bizcode.logic.internal;

import com.callaria.component.bizcode.DuplicateBizCodeException;
import com.callaria.component.bizcode.bean.BizCode;
import com.callaria.component.bizcode.bean.impl.BizCodeBean;
import com.callaria.component.bizcode.bean.impl.BizcodeMapping;
import com.callaria.component.bizcode.dao.BizCodeDao;
import com.callaria.component.bizcode.dao.BizcodeMappingDao;
import com.callaria.component.bizcode.logic.BizCodeCallback;
import com.callaria.component.bizcode.logic.filter.BizCodeFilterChain;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * 业务编码管理接口实现。
 * 
 * @see BizCodeMgrFacade
 * @see com.callaria.component.bizcode.logic.BizCodeCallback
 * 
 */
public class BizCodeMgrFacadeImpl implements BizCodeMgrFacade, BeanFactoryPostProcessor {
	/**
	 * Reaches the code, extension and root-code tables; almost every method goes through it.
	 */
	private BizCodeDao codeDao;
	
	/**
	 * Used only by the three mapping methods, so the rest of the class still works if it is never
	 * set.
	 */
	private BizcodeMappingDao bizcodeMappingDao;
	
	/** 所有注册的callback实例 */
	private Collection<BizCodeCallback> bizCodeCallbacks;
	/** 所有注册的filter操作链 */
	private BizCodeFilterChain filterChain;
	
	public void setBizcodeMappingDao(BizcodeMappingDao bizcodeMappingDao) {
		this.bizcodeMappingDao = bizcodeMappingDao;
	}
	
	
	/**
	 * 通过spring容器注入数据源访问实例
	 * @param dataSourceDao 数据源访问实例对象
	 */
	public void setCodeDao(BizCodeDao dataSourceDao) {
		this.codeDao = dataSourceDao;
	}

	/**
	 * <li>判重: dsCodePath, dsBusinessName, dsCode字段</li>
	 * @param ds
	 * @throws DuplicateBizCodeException
	 */
	public BizCodeBean insertBizCode(BizCodeBean ds) throws DuplicateBizCodeException {
		// check: 是否存在一样的数据
		if(codeDao.getBizCode(ds) != null) {
			// A stored record that matches the bean stops the insert before the DAO is asked to
			// write anything.
			throw new DuplicateBizCodeException(DuplicateBizCodeException.Duplicate.DUPLICATE_CODE); 
		}
		int result = codeDao.insertBizCode(ds);
		// The DAO reports success as 0; any other value is mapped to DUPLICATE_NULL, and callbacks
		// are not run.
		if(result != 0){
			throw new DuplicateBizCodeException(DuplicateBizCodeException.Duplicate.DUPLICATE_NULL);
		}
		executeCallbacks(BizCodeCallback.ACTION_ADD, ds);
		return ds;
	}

	@Override
	public BizCodeBean insertSubBizCode(String parentCode, BizCodeBean ds) throws DuplicateBizCodeException {
		int result = codeDao.insertSubBizCode(parentCode, ds);
		if(result != 0) {
			// The non-zero DAO status picks the specific duplicate kind, unlike insertBizCode,
			// which always uses one fixed kind.
			throw new DuplicateBizCodeException(DuplicateBizCodeException.Duplicate.getDuplicate(result));
		}
		executeCallbacks(BizCodeCallback.ACTION_ADD, ds);
		return ds;
	}

	/**
	 * 更新业务编码，更新前先执行回调。
	 * @param ds
	 */
	public int updateBizCode(BizCodeBean ds) {
		// Callbacks run even if the update then matches no row, because the DAO's return value is
		// checked by nobody here.
		executeCallbacks(BizCodeCallback.ACTION_UPDATE, ds);
		return codeDao.updateByPrimaryKey(ds); 
	}
	
	/**
	 * 删除此数据源，已被引用的记录改为软删除
	 * @param ds 待删除的数据源
	 * @return 数据源删除的结果值
	 */
	public int deleteBizCode(BizCodeBean ds) {
		// Only the exact "already referenced" message triggers a soft delete, which returns 0; any
		// other failure goes to the caller, and the callbacks are not told.
		int i  = 0;
		try {
			i  = codeDao.delete(ds);
		} catch (Exception ex) {
			if("该记录已经被引用,不允许删除!".equals(ex.getMessage())) {
				codeDao.updateDeleteStatus(ds.getDsId());//该记录已经被引用,不允许删除!,软删除
			} else {
				throw ex;
			}
		}
		executeCallbacks(BizCodeCallback.ACTION_DELETE, ds);
		return i;
	}
	
	/**
	 * 根据ID查询数据源实例。
	 * @param id
	 * @return
	 */
	public BizCodeBean getBizCodeById(String id) {
		return codeDao.load(id, null);
	}

	/**
	 * 精确查询的用法，即只会查询与ds的id及所指属性值完全匹配的记录。
	 * @see BizCodeMgrFacade#getBizCode(BizCodeBean)
	 */
	public BizCodeBean getBizCode(BizCodeBean ds) {
		return codeDao.getBizCode(ds);
	}

	/**
	 * 根据给出的业务编码属性进行精确匹配，只有匹配的属性的值要相等。<br>
	 * 注意null值属性不参与匹配查询。
	 * @see BizCodeMgrFacade#getMatchedBizCodes(com.callaria.component.bizcode.bean.BizCode)
	 */
	@SuppressWarnings("unchecked")
	public List<BizCodeBean> getMatchedBizCodes(BizCode ds) {
		// The cast means callers must pass a BizCodeBean; any other BizCode implementation fails
		// here with a ClassCastException.
		List<BizCodeBean> codes = codeDao.getBizCodeProperiesNotEmpty((BizCodeBean) ds);
		return filterChain.doFilter(codes);
	}

	/*
	 * @see BizCodeMgrFacade#getNextChildsBizCodes(BizCodeBean)
	 */
	public List<BizCodeBean> getNextChildsBizCodes(BizCodeBean ds) {
		// Rejects beans that carry no business name, code or id, so the DAO never runs an
		// unbounded child query.
		checkLeveledSnatchCondition(ds);
		List list = codeDao.getSubBizCodes(ds);
		return filterChain.doFilter(list);
	}

	@SuppressWarnings("unchecked")
	public List<BizCodeBean> getAllChildsBizCodes(BizCodeBean ds) {
		checkLeveledSnatchCondition(ds);
		List<BizCodeBean> codes = codeDao.getAllSubBizCodes(ds);
		return filterChain.doFilter(codes);
	}
	
	/**
	 * 检查是否具备获取分级业务编码所需的条件。
	 * 分级获取时，必须同时设置属性：dsBusinessName, dsCode或者dsBusinessName, id
	 * @param ds
	 */
	private void checkLeveledSnatchCondition(BizCodeBean ds) {
		// Throws only when all three fields are empty, so any one non-empty field lets the query
		// through.
		if(StringUtils.isEmpty(ds.getDsBusinessName()) && StringUtils.isEmpty(ds.getDsCode()) && StringUtils.isEmpty(ds.getId())) {
			throw new RuntimeException("分级获取业务编码时，必须同时设置：dsBusinessName、dsCode或者dsBusinessName、id");
		}
	}

	/**
	 * @see BizCodeMgrFacade#getBizCodesByBizName(String)
	 */
	@SuppressWarnings("unchecked")
	public List<BizCodeBean> getBizCodesByBizName(String bsName) {
		// A bean with only the business name set, so the non-empty-properties query matches on
		// that name alone.
		BizCodeBean ds = new BizCodeBean();
		ds.setDsBusinessName(bsName);
		
		List<BizCodeBean> codes = codeDao.getBizCodeProperiesNotEmpty(ds);
		return filterChain.doFilter(codes);
	}

	@Override
	public BizCodeBean loadBizCode(String codeId, String pathSep) {
		return codeDao.load(codeId, pathSep);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BizCodeBean> getBizCodes(){
		// The module cache is filled only when it is empty, so later root codes reach it only
		// through saveOrUpdateCache. The returned list is filtered, but the cache keeps unfiltered
		// beans.
		List<BizCodeBean> list = codeDao.getRootBizCodes();
		// Filled under the cache's lock, so two first callers neither corrupt the map nor add the
		// same root codes twice.
		synchronized (modulesCache) {
			// Example: roots A and B in module m1 and C in module m2 give an m1 entry with types
			// [A, B] and an m2 entry with types [C].
			if (modulesCache == null || modulesCache.size() == 0) {
				for (BizCodeBean bean : list) {
					if (!modulesCache.containsKey(bean.getModule())) {
						Module m = new Module();
						m.moduleKey = bean.getModule();
						m.moduleName = bean.getModule();
						List<BizCodeBean> types = new ArrayList<BizCodeBean>();
						types.add(bean);
						m.types = types;
						modulesCache.put(bean.getModule(), m);
					} else {
						modulesCache.get(bean.getModule()).types.add(bean);
					}
				}
			}
		}
		return filterChain.doFilter(list);
	}
	
	/**
	 * 插入或更新拓展字段
	 * @param index：拓展字段序号  1开始
	 * @param desc：拓展字段名字
	 * @param cd：模块数据
	 */
	public BizCodeBean insertOrUpdateABizCode(int index, String desc, BizCodeBean cd) {
		// The bean's description is set before the DAO write, so the cache gets the same
		// description the DAO was given.
		updateBizCodeBeanExtendDesc(index, desc, cd);
		codeDao.updateBizCodeExtend(index, desc, cd);
		saveOrUpdateCache(cd);
		return cd;
	}
	
	@Override
	public BizCodeBean insertOrUpdateBizCodeExtend(BizCodeBean cd) {
		codeDao.insertOrUpdateBizCodeExtend(cd);
		saveOrUpdateCache(cd);
		return cd;
	}

	private void updateBizCodeBeanExtendDesc(int index, String desc,
			BizCodeBean cd) {
		// Only indexes 1 to 5 have setters; outside that range the bean is left unchanged, though
		// the DAO and the cache are still called.
		if(index<1 || index>5) return;
		try{
			// Example: index 3 calls setDsExtend3Desc(desc); if reflection fails for any reason,
			// the bean keeps its old value and no error is raised.
			Method method = BizCodeBean.class.getDeclaredMethod("setDsExtend"+index+"Desc", String.class);
			method.invoke(cd, new String[]{desc});
		}catch(Exception e){
			
		}
	}

	//根据module保存到缓存
	private void saveOrUpdateCache(BizCodeBean bizCodeBean) {
		String moduleName = bizCodeBean.getModule();
		// This new Module is used only when the module is not cached yet; otherwise the existing
		// entry's list is changed in place.
		Module m = new Module();
		m.setModuleKey(moduleName);
		m.setModuleName(moduleName);
		if (modulesCache.containsKey(moduleName)) {
			boolean updated = false;
			List<BizCodeBean> types = modulesCache.get(moduleName).types;
			if (types !=  null) {
				int length = types.size();
				for (int index = 0; index < length; index ++) {
					BizCodeBean bizBean = types.get(index);
					// The first cached bean with the same business name is replaced, so a second
					// save for that name overwrites it and does not add a duplicate.
					if (bizBean.getDsBusinessName().equals(bizCodeBean.getDsBusinessName())) {
						 modulesCache.get(moduleName).types.set(index, bizCodeBean);
						updated = true;
						break;
					}
				}
			}
			if (!updated) {
				// If no bean matches, including when the types list is null, the bean is appended
				// to the module's list.
				modulesCache.get(moduleName).types.add(bizCodeBean);
			}
			
		} else {
			List<BizCodeBean> bizCodeBeans = new ArrayList<BizCodeBean>();
			bizCodeBeans.add(bizCodeBean);
			m.setTypes(bizCodeBeans);
			modulesCache.put(moduleName, m);
		}
	}

	@Override
	public void insertModule(BizCodeBean bizcode) {
		codeDao.insertOrUpdateBizCodeExtend(bizcode);
		saveOrUpdateCache(bizcode);
	}

	@Override
	public void deleteModule(String moduleName) {
		// Only the module field is set, so the extension delete is keyed by module name.
		BizCodeBean bc = new BizCodeBean();
		bc.setModule(moduleName);
		//先删除扩展
		codeDao.deleteBizCodeExtend(bc);
		//后删除缓存
		modulesCache.remove(moduleName);
	}
	
	//根据业务名称删除扩展、缓存及业务编码
	public void deleteModuleByBusinessName(String businessName){
		BizCodeBean bc = new BizCodeBean();
		bc.setDsBusinessName(businessName);
		// Root codes are read before anything is deleted, so the cache cleanup below can still
		// find the beans for this name.
		List<BizCodeBean> list = codeDao.getRootBizCodes();
		//先删除扩展
		codeDao.deleteBizCodeExtend(bc);
		//后删除缓存
		for(BizCodeBean type : list){
			if(type.getDsBusinessName().equals(businessName)){
				 if(modulesCache.get(type.getModule()) != null){
					// Only the matching beans are taken out of their module's types list; the
					// module entry stays even if its list becomes empty.
					modulesCache.get(type.getModule()).types.remove(type);
				 }
			}
		}
		//最后物理删除
		codeDao.deleteBizcodeByBusinessName(businessName);
	}
	
	@Override
	public boolean checkExistModule(String moduleName) {
		// The module name is matched against business names of cached root codes, not against the
		// cache keys.
		if (getModuleBizCode(moduleName) == null) {
			return false;
		}
		return true;
	}
	
		@Override
		public BizCodeBean getModuleBizCode(String bsName) {
			if (bsName == null) return null;
			// Holding the cache lock while getBizCodes takes it again is allowed, because Java
			// monitors are re-entrant.
			synchronized (modulesCache) {
				if (modulesCache == null || modulesCache.size() == 0) {
					getBizCodes(); //初始化cache
				}
				for (String key : modulesCache.keySet()) {
					List<BizCodeBean> list = modulesCache.get(key).types;
					if (list == null) {continue;};
					for (BizCodeBean bean : list) {
						// Modules are searched in key-set order, and the first bean whose business
						// name is equal wins.
						if (bsName.equals(bean.getDsBusinessName())) return bean;
					}
				}
			}
			return null;
		}
	
	@Override
	public List<BizCodeBean> getAllLeafBizCodes(BizCodeBean ds) {
		@SuppressWarnings("unchecked")
		List<BizCodeBean> list = codeDao.selectAllLeafBizCodes(ds);
		return filterChain.doFilter(list);
	}
	
	public BizCodeBean getBizCode(String bsName) {
		// Returns the unfiltered root record, unlike the list queries, which go through the filter
		// chain.
		return codeDao.getRootBizCode(bsName);
	}
	
	@Override
	public BizCodeBean getSubBizCodeByLabel(String dsCode, String dsBusinessName, String dsLabel) {
		return codeDao.getSubBizCodeByLabel(dsCode,dsBusinessName, dsLabel);
	}

	@Override
	public void deleteBizcodeMapping(String id) {
		bizcodeMappingDao.deleteBizcodeMapping(id);
	}

	@Override
	public void insertBizcodeMapping(BizcodeMapping bizcodeMapping) {
		bizcodeMappingDao.insertBizcodeMapping(bizcodeMapping);
	}

	@Override
	public List selectBizcodeMapping(BizcodeMapping bizcodeMapping) {
		return bizcodeMappingDao.selectBizcodeMapping(bizcodeMapping);
	}

	@Override
	public BizCodeBean saveSubBizCode(String parentCode, BizCodeBean ds) throws DuplicateBizCodeException {
		// Same insert and duplicate mapping as insertSubBizCode, but no callbacks are run.
		int result = codeDao.insertSubBizCode(parentCode, ds);
		if(result != 0){
			throw new DuplicateBizCodeException(DuplicateBizCodeException.Duplicate.getDuplicate(result));
		}
		return ds;
	}
	
	/**
	 * 执行各callback对象的方法 
	 * @param action 动作标识常量
	 * @param bean 数据源POJO
	 */
	private void executeCallbacks(int action, BizCode bean) {
		// A null or empty registry makes every notification a no-op.
		if(this.bizCodeCallbacks == null || this.bizCodeCallbacks.isEmpty()) return;
		for(BizCodeCallback callback : bizCodeCallbacks) {
			// A callback that throws stops the remaining callbacks and passes the exception to the
			// caller of the write method.
			callback.execute(action, bean);
		}
	} 
	
	/** 本类需要实现BeanFactoryPostProcessor接口，以便使用此注册实例 */
	public void setBizCodeCallbacks(Collection<BizCodeCallback> bizCodeCallbacks) {
		this.bizCodeCallbacks = bizCodeCallbacks;
	}

	public void setFilterChain(BizCodeFilterChain filterChain) {
		this.filterChain = filterChain;
	}
	
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Every bean of the callback type in the factory is collected and created at this point.
        Map<String, BizCodeCallback> callbacks = beanFactory.getBeansOfType(BizCodeCallback.class);
        // An empty result leaves any collection already set through setBizCodeCallbacks in place.
        if(!callbacks.isEmpty()) setBizCodeCallbacks(callbacks.values());
	}
}
