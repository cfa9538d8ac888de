/*
 * Keeps attachment content as bytes in the database. storeFiles reads each uploaded file into the
 * bean and inserts it through the DAO, and getFileContentInputStream serves those bytes from
 * memory. Deleting the row already removes the content.
 */
package com.callaria.component.attachedfile.support;

import com.callaria.component.attachedfile.bean.AttachedFileBean;
import com.callaria.component.attachedfile.dao.AttachedFileDAO;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.springframework.util.FileCopyUtils;

/**
 * <p>Title:将文档附件存放在数据库中 </p>
 * 
 * <p>Description: 
 * 将文档附件存放在数据库中
 * </p>
 */

public class FileStorer4DB extends AbstractFileStorer {

	protected FileStorer4DB(AttachedFileDAO attachedFileDAO) {
		super(attachedFileDAO);
	}

	public String getStorerType() {
		return FS_TYPE_DB;
	}

	public boolean deleteFileEntity(AttachedFileBean attachedFileBean) {
		// Returning true stops the fallback in deleteFiles, while false lets the other registered
		// storers try to remove the content.
		if (attachedFileBean.isFileContentInDB()) {
			// Do nothing, just as we have delete them from the DB.
			return true;
		} else
			return false;
	}

	/**
	 *<p>
	 *<b>描述：</b>
	 *获取文件内容
	 *</p>
	 */
	protected InputStream getFileContentInputStream(String id) throws Exception {
		AttachedFileBean afb = attachedFileDAO.loadWithFileContentFromDB(id);
		// Returning null here lets ouputFileContent fall back to the other storers.
		if (afb.getFileContent() == null)
			return null;
		return (new BufferedInputStream(new ByteArrayInputStream(afb
				.getFileContent())));
	}

	public String[] storeFiles(List<FileInfo> files) throws Exception {
		// Ids line up with the input list: a null, file-less or nonexistent entry leaves null at
		// its index. For example, three files with the second missing give [id0, null, id2]. Each
		// file is read whole into memory before its insert.
		String[] attachFileIds = new String[files.size()];
		BufferedInputStream bis = null;
		for (int i = 0, c = files.size(); i < c; i++) {

			FileStorer.FileInfo fileInfo = files.get(i);
			if (fileInfo == null || fileInfo.getFile() == null
					|| fileInfo.getFile().exists() == false)
				// 文件不存在
				continue;

			/* 首先插入记录 */
			AttachedFileBean afb = new AttachedFileBean();
			afb.setFileName(fileInfo.getOrigFileName());
			afb.setFileType(fileInfo.getFileType());

			bis = new BufferedInputStream(new FileInputStream(fileInfo.getFile()));
			afb.setFileContent(FileCopyUtils.copyToByteArray(bis));
			attachFileIds[i] = attachedFileDAO.insert(afb);
		}
		return attachFileIds;
	}
}
