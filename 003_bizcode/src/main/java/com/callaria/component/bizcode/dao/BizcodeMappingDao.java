/*
 * Declares insert, query and delete operations on business dictionary mapping records; deletion is
 * keyed by a single id string.
 */
package com.callaria.component.bizcode.dao;

import com.callaria.component.bizcode.bean.impl.BizcodeMapping;

import java.util.List;

public interface BizcodeMappingDao {
	public void insertBizcodeMapping(BizcodeMapping bizcodeMapping);
	public List selectBizcodeMapping(BizcodeMapping bizcodeMapping);
	public void deleteBizcodeMapping(String sourceDsId);
}
