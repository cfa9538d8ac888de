/*
 * Stores, lists and deletes attachments by delegating to a FileStorer picked by the
 * attachedFile.storeType setting, which defaults to DB, and to an injected AttachedFileDAO.
 * getInstance hands out one lazily made instance. setAttachedFileDAO has to run before the first
 * storer lookup, because the storer is built with the DAO held then and is cached. Uploads take
 * the file fields whose names start with the __up_ prefix from a Struts multipart request and
 * return the stored ids keyed by the rest of the field name.
 */
package com.callaria.component.attachedfile;

import com.callaria.component.attachedfile.bean.AttachedFileBean;
import com.callaria.component.attachedfile.dao.AttachedFileDAO;
import com.callaria.component.attachedfile.support.AbstractFileStorer;
import com.callaria.component.attachedfile.support.FileStorer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

/**
 * 文件附件管理器的实现
 * 
 */
public class AttachedFileFacadeImpl implements Serializable,AttachedFileFacade{
	
	private static final long serialVersionUID = 2801135766745544711L;

	private static final Log log = LogFactory.getLog(AttachedFileFacadeImpl.class);

	/**
	 * Shared by all instances and set once by getFileStorer, so the store type read at that first
	 * call is kept from then on.
	 */
	private static FileStorer fileStorer = null;

	// 单个附件的最大容量（单位：字节）
	public static int MAXFILELEN = 16 * 1024 * 1024;

	
	private static AttachedFileFacade instance;
	
	private AttachedFileFacadeImpl() {};
	
	public static AttachedFileFacade getInstance(){
		if(instance == null){
			instance = new AttachedFileFacadeImpl();
			return instance;
		}
		return instance;
	}

	/**
	 * 方法说明：取得文件存储对象
	 * 
	 * @return FileStorer
	 */
	public FileStorer getFileStorer() {
		if (fileStorer == null) {
			String fsType = AttachFileConfigReader.getInstance().getString(
					"attachedFile.storeType", FileStorer.FS_TYPE_DB);
			fileStorer = AbstractFileStorer.getFileStorer(fsType,
					attachedFileDAO);
		}
		return fileStorer;
	}

	/** ********************************* */
	/*             文件下载系统                 */
	/** ********************************* */
	/**
	 * 方法说明：查询Web环境下，文件的详细信息
	 * 
	 * @param fileIds
	 * @param contextUrl
	 * @return fileList(List<AttachedFileBean>)
	 */
	public List<AttachedFileBean> getFiles4Web(String[] fileIds, String contextUrl) {
		List<AttachedFileBean> fileList = getFileStorer().getFilesInfo4Web(
				fileIds, contextUrl);
		if (fileList != null && !fileList.isEmpty())
			return fileList;
		// Both null and empty results become the shared immutable empty list, so callers never get
		// null but cannot add to the result.
		return Collections.EMPTY_LIST;
	}

	public boolean deleteFile(String[] fileIds) {
		try {
			// Failures are logged and reported as false, and ids processed before the failing one
			// stay deleted.
			getFileStorer().deleteFiles(fileIds);
			return true;
		} catch (Exception e) {
			log.warn("\u5220\u9664\u9644\u4ef6\u5931\u8d25\uff01", e);
			return false;
		}
	}

	public Map<String, String[]> uploadFileInWebWork(MultiPartRequestWrapper request)
			throws Exception {

		Enumeration e = request.getFileParameterNames();

		Map<String, String[]> resultMap = new HashMap<String, String[]>();

		while (e.hasMoreElements()) {
			String fieldName = (String) e.nextElement();
			if (!fieldName.startsWith(FIELD_START_NAME))
				continue;
			// For a field named "__up_aaaa" the map key is "aaaa".
			String relateType = fieldName.substring(FIELD_START_NAME.length());
			String fileTypes[] = request.getContentTypes(fieldName);
			String fileNames[] = request.getFileNames(fieldName);

			File fileSrcs[] = request.getFiles(fieldName);

			List fileInfos = new ArrayList();

			// 输入文本框，未选择文件或选择了空文件
			for (int i = 0; i < fileSrcs.length; i++) {
				// Input boxes left empty give null entries, which are skipped, so the id array has
				// one slot per chosen file rather than one per input box.
				if (fileSrcs[i] == null)
					continue;
				FileStorer.FileInfo fi = new FileStorer.FileInfo(fileSrcs[i],
						fileTypes[i], fileNames[i]);
				fileInfos.add(fi);
			}
			String[] attachFileIds = getFileStorer().storeFiles(fileInfos);
			resultMap.put(relateType, attachFileIds);
		}
		return resultMap;
	}

	public String uploadUriFile(String fileUrl) {
		// Only a metadata row is written, with no content, and this prefix is what
		// AbstractFileStorer checks to build a direct link instead of a servlet link.
		String url = URLPREFIX + fileUrl;
		AttachedFileBean afb = new AttachedFileBean();
		afb.setFileName(url);
		return attachedFileDAO.insert(afb);
	}
	
	private AttachedFileDAO attachedFileDAO;

	public void setAttachedFileDAO(AttachedFileDAO attachedFileDAO) {
		this.attachedFileDAO = attachedFileDAO;
	}
}
