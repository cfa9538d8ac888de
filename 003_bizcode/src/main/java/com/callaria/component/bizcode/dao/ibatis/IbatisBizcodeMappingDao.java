/*
 * Stores dictionary mapping records through iBATIS statements named under
 * "bizcodemgr.bizcodeMapping.". Insert first fills a missing id with a UUID; query and delete pass
 * their arguments straight to the statements.
 */
package com.callaria.component.bizcode.dao.ibatis;

import com.callaria.common.util.UUID;
import com.callaria.component.bizcode.bean.impl.BizcodeMapping;
import com.callaria.component.bizcode.dao.BizcodeMappingDao;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class IbatisBizcodeMappingDao extends SqlMapClientDaoSupport implements BizcodeMappingDao {

	/**
	 * 命名空间
	 */
	public static final String NAME_SPACE = "bizcodemgr.bizcodeMapping.";

	/**
	 * 删除业务字典映射关系
	 */
	public void deleteBizcodeMapping(String id) {
		getSqlMapClientTemplate().delete(NAME_SPACE + "deleteBizcodeMapping", id);
	}

	/**
	 * 插入业务字典映射
	 */
	public void insertBizcodeMapping(BizcodeMapping bizcodeMapping) {
		// StringUtils.isEmpty is true for both null and "", so either gets a UUID, which is
		// written back into the caller's object.
		if (StringUtils.isEmpty(bizcodeMapping.getId())) {
			bizcodeMapping.setId(UUID.getUUID());// 如果id为空，则自动生成
		}
		getSqlMapClientTemplate().insert(NAME_SPACE + "insertBizcodeMapping", bizcodeMapping);
	}

	/**
	 * 查询业务字典映射关系
	 */
	public List selectBizcodeMapping(BizcodeMapping bizcodeMapping) {
		// Returns a raw List whose element type depends on the statement's result mapping.
		return getSqlMapClientTemplate().queryForList(NAME_SPACE + "selectBizcodeMapping", bizcodeMapping);
	}

}
