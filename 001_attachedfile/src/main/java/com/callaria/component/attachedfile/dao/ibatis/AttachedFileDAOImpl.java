/*
 * Implements the attachment DAO on iBATIS through Spring's SqlMapClientTemplate. Each method runs
 * a named statement in the fileupdown namespace.
 */
package com.callaria.component.attachedfile.dao.ibatis;

import com.callaria.common.util.UUID;
import com.callaria.component.attachedfile.bean.AttachedFileBean;
import com.callaria.component.attachedfile.dao.AttachedFileDAO;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class AttachedFileDAOImpl extends SqlMapClientDaoSupport implements AttachedFileDAO{

	
	public String insert(AttachedFileBean attachedFileBean){
		// A caller-supplied id is kept. Only a null or empty one is replaced by a generated UUID,
		// and the id actually used is returned.
		if (StringUtils.isEmpty(attachedFileBean.getId()))
			attachedFileBean.setId(UUID.getUUID());
		getSqlMapClientTemplate().insert("fileupdown.insert", attachedFileBean);
		return attachedFileBean.getId();
	}
	
	public void saveFileContent2DB(AttachedFileBean attachedFileBean){
		if (StringUtils.isEmpty(attachedFileBean.getId()))
			throw new IllegalArgumentException("id\u7684\u503c\u5fc5\u987b\u63d0\u4f9b\uff01");
		getSqlMapClientTemplate().insert("fileupdown.saveFileContent", attachedFileBean);
	}
	
	public List load(AttachedFileBean afb){
		// Loading a list and deleting both refuse a null or empty id with IllegalArgumentException
		// instead of running the statement.
		if (StringUtils.isEmpty(afb.getId()))
			throw new IllegalArgumentException("\u52a0\u8f7d\u9644\u4ef6\u8bb0\u5f55\u65f6\uff0c\u9644\u4ef6Id\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		return getSqlMapClientTemplate().queryForList("fileupdown.selectWithNoneFileContent", afb);
	}
	
	public AttachedFileBean loadWithFileContentFromDB(String id){
		AttachedFileBean cond = new AttachedFileBean();
		cond.setId(id);
		// queryForObject yields null when no row matches and expects at most one row.
		return (AttachedFileBean)getSqlMapClientTemplate().queryForObject(
				"fileupdown.selectWithFileContent", cond);
	}
	
	public AttachedFileBean loadWithoutFileContent(String id){
		AttachedFileBean cond = new AttachedFileBean();
		cond.setId(id);
		return (AttachedFileBean)getSqlMapClientTemplate().queryForObject(
				"fileupdown.selectWithNoneFileContent", cond);
	}
	
	public void delete(AttachedFileBean afb){
		if (StringUtils.isEmpty(afb.getId()))
			throw new IllegalArgumentException("\u5220\u9664\u9644\u4ef6\u8bb0\u5f55\u65f6\uff0c\u9644\u4ef6Id\u4e3a\u7a7a\uff01");
		getSqlMapClientTemplate().delete("fileupdown.delete", afb);
	}
	
	public String getCurrentFileFolder(){
		return (String)getSqlMapClientTemplate().
			queryForObject("fileupdown.selectCurrentFileFolder");
	}
	
	public void updateCurrentFileFolder(String folderName){
		// Runs two statements in this order: the clear update first, then the insert of
		// folderName, which getCurrentFileFolder reads back as a single object.
		getSqlMapClientTemplate().update("fileupdown.clearAttachFileFolder");
		getSqlMapClientTemplate().insert("fileupdown.insertAttachFileFolder", folderName);
	}
}
