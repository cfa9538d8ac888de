package com.callaria.component.attachedfile.dao;

import com.callaria.component.attachedfile.bean.AttachedFileBean;

import java.util.List;

/**
 * <p>Title:附件存储的DAO类 </p>
 * 
 * <p>Description:
 * 这个类本质上是一个FileStorer4DB类的方法集罢了，但是为了让模块有一个清晰的次结构，故引入了本类专门进行数据
 * 库操作</p>
 * 
 */
public interface AttachedFileDAO {

	/**
	 * 保存一条新的附件记录
	 * 
	 * @param attachedFileBean
	 *            附件
	 * @return 附件的Id
	 */
	public String insert(AttachedFileBean attachedFileBean);

	/**
	 * 保存附件内容
	 * 
	 * @param attachedFileBean
	 *            附件
	 */
	public void saveFileContent2DB(AttachedFileBean attachedFileBean);

	/**
	 * 根据 attachedFileBean 中的内容查找附件
	 * 
	 * @param afb
	 * @return 附件列表
	 */
	public List load(AttachedFileBean afb);

	/**
	 * 加载指定附件的详细信息（包括文件内容）
	 * 
	 * @param id
	 *            附件的ID
	 * @return 附件记录
	 */
	public AttachedFileBean loadWithFileContentFromDB(String id);

	/**
	 * 加载指定附件的详细信息（除文件内容）
	 * 
	 * @param id
	 *            附件的ID
	 * @return 附件记录
	 */
	public AttachedFileBean loadWithoutFileContent(String id);

	/**
	 * 删除指定附件
	 * 
	 * @param afb
	 *            附件
	 */
	public void delete(AttachedFileBean afb);

	/**
	 * Reads the single stored value naming the current file folder.
	 */
	public String getCurrentFileFolder();

	/**
	 * Replaces the stored current folder name with folderName.
	 */
	public void updateCurrentFileFolder(String folderName);
}
