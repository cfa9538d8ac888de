package com.callaria.component.attachedfile;

import java.util.List;
import java.util.Map;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public interface AttachedFileFacade {
	
	/**
	 * Only upload fields whose names start with this prefix are stored. The rest of the name
	 * becomes the result map key, e.g. "__up_aaaa" gives "aaaa".
	 */
	public final static String FIELD_START_NAME = "__up_";

	/**
	 * Evaluated once, when the interface is initialised. Later changes to the property have no
	 * effect on this value or on BASEDIR.
	 */
	public final static String USERDIR = AttachFileConfigReader.getInstance()
			.getString("attachedFile.disk.BaseDir", "../../");

	public final static String BASEDIR = USERDIR + "/_uploadedFiles_";

	/**
	 * Marks records created by uploadUriFile. AbstractFileStorer tests it to decide how
	 * to build the view URL.
	 */
	public final static String URLPREFIX = "URL:";

	/**
	 * 获取Web环境下相关联的附件
	 * 
	 * @param fileIds
	 * @param contextUrl
	 * @return
	 */
	public List getFiles4Web(String[] fileIds,
			String contextUrl);

	/**
	 * 删除相关联的附件
	 * 
	 * @param fileIds
	 * @return
	 */
	public boolean deleteFile(String[] fileIds);

	/**
	 * ------------------------------------------------ 附件保存功能 ---
	 * ---------------------- 以下为附件保存功能
	 */

	 /**
	 * WebWork环境中保存文件
	 * 
	 * @param request
	 * @return 上传后的附件Id（Map）<br> *
	 *         key是name值，如：&lt;input type="file" name="__up_aaaa" /&gt; key值为aaaa
	 *         <br> value是保存完成的文件附件ID，（字符串数组类型）
	 *         对应于：&lt;input type="file" name="__up_aaaa"
	 *         /&gt;&lt;input type
	 *         ="file" name="__up_aaaa" /&gt;
	 *         &lt;input type="file" name
	 *         ="__up_aaaa" /&gt;&lt;input type="file" name
	 *         ="__up_aaaa"&gt;&lt;
	 *         /input&gt; value的长度等于name为__up_aaaa的文本框的个数。
	 * @throws Exception
	 */
	public Map<String, String[]> uploadFileInWebWork(MultiPartRequestWrapper request)
			throws Exception;

	/**
	 * 上传URL文件
	 * 
	 * @param fileUrl
	 * @return
	 */
	public String uploadUriFile(String fileUrl);

}
