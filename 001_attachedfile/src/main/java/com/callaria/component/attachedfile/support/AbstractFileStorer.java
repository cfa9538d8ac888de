/*
 * Base for the storers that hold attachment content, with a static registry of one FileStorer4Disk
 * and one FileStorer4DB keyed by storer type. getFileStorer builds the registry on first use, so
 * all callers share those two instances. The final listing, deleting and streaming methods load
 * metadata through the DAO and then call the subclass hooks deleteFileEntity and
 * getFileContentInputStream. When the chosen storer cannot delete or supply the content, they fall
 * back to the other registered storers.
 */
package com.callaria.component.attachedfile.support;

import com.callaria.component.attachedfile.AttachedFileFacade;
import com.callaria.component.attachedfile.bean.AttachedFileBean;
import com.callaria.component.attachedfile.dao.AttachedFileDAO;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 文件仓储的基类</p>
 * 
 * <p>Description: 本抽象类默认的实现是基于文件存储器的具体情况所做的调整</p>
 * 
 */
public abstract class AbstractFileStorer implements FileStorer {

	/* 原型模式的实例 */
	private static Map<String, AbstractFileStorer> fileStorers = null;

	/**
	 * Replaced by getFileStorer whenever a caller passes a non-null DAO, so the shared instances
	 * use the latest one given.
	 */
	protected AttachedFileDAO attachedFileDAO;

	protected AbstractFileStorer(AttachedFileDAO attachedFileDAO) {
		this.attachedFileDAO = attachedFileDAO;
	}

	protected boolean isReadyForUse() {
		return true;
	}

	public AttachedFileDAO getAttachedFileDAO() {
		return attachedFileDAO;
	}

	public void setAttachedFileDAO(AttachedFileDAO attachedFileDAO) {
		this.attachedFileDAO = attachedFileDAO;
	}

	/**
	 * Runs once. Every storer is built with the DAO from the first call. Synchronized, as is
	 * getFileStorer, so no caller sees the map before both storers are in it.
	 */
	public static synchronized void initFileStorer(AttachedFileDAO attachedFileDAO) {
		if (fileStorers != null)
			return;
		fileStorers = new HashMap<String, AbstractFileStorer>();
		registerFileStorer(new FileStorer4Disk(attachedFileDAO));
		registerFileStorer(new FileStorer4DB(attachedFileDAO));
	}

	private static void registerFileStorer(AbstractFileStorer fs) {
		fileStorers.put(fs.getStorerType(), fs);
	}

	public final static synchronized FileStorer getFileStorer(String fileStorerType,
			AttachedFileDAO attachedFileDAO) {
		if (fileStorers == null)
			AbstractFileStorer.initFileStorer(attachedFileDAO);
		// Looks up by type string, so "DB" gives the FileStorer4DB instance, and an unregistered
		// type throws IllegalArgumentException.
		AbstractFileStorer fs = fileStorers.get(fileStorerType);
		if (fs == null)
			throw new IllegalArgumentException("\u7c7b\u578b\u4e3a\uff1a" + fileStorerType
					+ " \u7684\u6587\u4ef6\u4ed3\u50a8\u5668\u6ca1\u6709\u6ce8\u518c\u6216\u8005\u4e0d\u5b58\u5728\uff01");
		if (attachedFileDAO != null)
			fs.attachedFileDAO = attachedFileDAO;
		return fs;
	}

	/**
	 * <p>
	 * 方法名称：getFilesInfo4Web|描述：查询Web环境下，文件的详细信息
	 * </p>
	 * 
	 * @param fileIds
	 * @param contextUrl
	 * @return
	 */

	public final List<AttachedFileBean> getFilesInfo4Web(String[] fileIds,
			String contextUrl) {
		List<AttachedFileBean> attachedFileList = loadFileByIds(fileIds);
		for (int i = 0; i < attachedFileList.size(); i++) {
			AttachedFileBean afb = attachedFileList.get(i);
			adjustWebContextUrl(afb, contextUrl);
		}
		return attachedFileList;
	}

	/**
	 * <p>
	 * 方法名称：deleteFiles|描述：批量删除附件。
	 * </p>
	 * 
	 * @param fileIds
	 */

	public final void deleteFiles(String[] fileIds) throws Exception {
		List filesDeleted = loadFileByIds(fileIds);
		for (int i = 0; i < filesDeleted.size(); i++) {
			AttachedFileBean afb = (AttachedFileBean) filesDeleted.get(i);
			// The record is removed before the stored content. If this storer's deleteFileEntity
			// returns false, each other usable storer is tried until one returns true, and if none
			// does the content is left in place.
			attachedFileDAO.delete(afb);

			if (!deleteFileEntity(afb)) {
				Iterator<AbstractFileStorer> others = getOtherUsableFileStorer()
						.iterator();
				while (others.hasNext()) {
					AbstractFileStorer afs = others.next();
					if (afs.deleteFileEntity(afb))
						break;
				}
			}
		}
	}

	public abstract boolean deleteFileEntity(AttachedFileBean afb);

	/**
	 * 到指定的输出流中去输出附件内容
	 * 
	 * @param id
	 *            附件的Id
	 * @param outputStream
	 *            输出流
	 */
	public final void ouputFileContent(String id, OutputStream outputStream)
			throws Exception {
		InputStream is = getFileContentInputStream(id);
		try {
			// 如果本系统无法获取到文件内容，则到其他的Storer中去获取一下
			if (is == null) {
				Iterator<AbstractFileStorer> others = getOtherUsableFileStorer()
						.iterator();
				while (others.hasNext()) {
					AbstractFileStorer afs = others.next();
					is = afs.getFileContentInputStream(id);
					if (is != null)
						break;
				}
			}

			// When no storer supplies content, nothing is written and no error is raised.
			if (is == null)
				// 无法获取文件内容！
				return;

			// Copies in 2048-byte chunks until read returns -1. The input stream is closed in
			// finally, but outputStream is left open for the caller.
			byte bytes[] = new byte[2048];
			int bytesRead;
			while (-1 != (bytesRead = is.read(bytes, 0, bytes.length))) {
				outputStream.write(bytes, 0, bytesRead);
			}
		} finally {
			if (is != null)
				is.close();
		}
	}

	protected abstract InputStream getFileContentInputStream(String id)
			throws Exception;

	private void adjustWebContextUrl(AttachedFileBean afb, String contextUrl) {
		// Records from uploadUriFile become direct links: "URL:docs/a/report.pdf" gives contextUrl
		// "docs/a/report.pdf", fileName "report.pdf" and urlFile true. Other records get
		// contextUrl plus "/viewFileContentServlet?fileType=…&id=…&fileName=…". Only the file name
		// is UTF-8 URL-encoded, and the raw name is used if encoding fails.
		if (!afb.getFileName().startsWith(AttachedFileFacade.URLPREFIX)) {
			StringBuffer sb = new StringBuffer();
			sb.append("fileType=").append(afb.getFileType()).append("&");
			sb.append("id=").append(afb.getId()).append("&");
			try {
				sb.append("fileName=").append(
						URLEncoder.encode(afb.getFileName(), "utf-8"));
			} catch (Exception e) {
				sb.append("fileName=").append(afb.getFileName());
			}
			afb.setContextUrl(contextUrl + "/viewFileContentServlet?"
					+ sb.toString());
		} else {
			afb.setContextUrl(afb.getFileName().substring(AttachedFileFacade.URLPREFIX.length()));
			afb.setFileName(afb.getFileName().substring(
					afb.getFileName().lastIndexOf("/") + 1));
			afb.setUrlFile(true);
		}
	}

	List otherUsableFileStorers = null;

	private List<AbstractFileStorer> getOtherUsableFileStorer() {
		// Built once per instance and then reused, since the registry does not change after
		// initFileStorer. It holds every registered storer other than this one whose isReadyForUse
		// returns true.
		if (otherUsableFileStorers == null) {
			otherUsableFileStorers = new ArrayList(fileStorers.size() - 1);
			Iterator<AbstractFileStorer> ite = fileStorers.values().iterator();
			while (ite.hasNext()) {
				AbstractFileStorer afs = ite.next();
				if (afs != this && afs.isReadyForUse())
					otherUsableFileStorers.add(afs);
			}
		}

		return otherUsableFileStorers;
	}

	private List<AttachedFileBean> loadFileByIds(String[] fileIds) {
		AttachedFileBean attachedFileBean = new AttachedFileBean();
		List attachedFiles = new LinkedList();
		// One condition bean is reused for every id. Null ids and ids with no record are skipped,
		// and only the first row of each result is kept, so the list can be shorter than fileIds
		// and its positions need not match.
		for (int i = 0; i < fileIds.length; i++) {
			if (fileIds[i] == null)
				continue;
			attachedFileBean.setId(fileIds[i]);
			List tempList = attachedFileDAO.load(attachedFileBean);
			if (tempList != null && !tempList.isEmpty())
				attachedFiles.add(tempList.get(0));
		}
		return attachedFiles;
	}
}
