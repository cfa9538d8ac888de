package com.callaria.component.attachedfile.support;

import com.callaria.component.attachedfile.bean.AttachedFileBean;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * <p>Title: 文件仓储器接口</p>
 * 
 * <p>Description: 
 * 抽象文件存储接口。用户将添加了文件的域内容交予本接口解析 
 * 后存储；同时读取存储后的文件ID并显示在对应的域中供系统 
 * 程序后续处理</p>
 * 本类有两个具体的日常使用时的实现：
 * <li> 将文件存放在硬盘FileStorer4Disk
 * <li> 将文件存放在数据库表FileStorer4DB中
 *  </p>
 */
public interface FileStorer {
	/**
	 * Registry key of the disk storer, matched against the attachedFile.storeType setting.
	 */
	public final static String FS_TYPE_DISK = "DISK";

	/**
	 * Registry key of the database storer, which is also the default when attachedFile.storeType
	 * is unset.
	 */
	public final static String FS_TYPE_DB = "DB";

	/**
	 * 返回当前仓储的类型
	 * 
	 * @return
	 */
	public String getStorerType();

	/**
	 *<p>
	 *<b>方法名称：storeFiles|描述：</b>
	 * 上传文件入库并返回生成的文件ID
	 *</p>
	 * @param files：待存储的文件信息列表
	 * @return fileIds
	 */
	public String[] storeFiles(List<FileStorer.FileInfo> files)
			throws Exception;

	/**
	 * <p>
	 * <b>方法名称：deleteFiles|描述：</b>
	 * 批量删除附件
	 * </p>
	 * 
	 * @param fileIds
	 */
	public void deleteFiles(String[] fileIds) throws Exception;

	/**
	 * <p>
	 * <b>方法名称：getFilesInfo4Web|描述：</b>
	 * 以AttachedFileBean实例列表的形式返回 用户请求下载的文件详细信息，以便在Web环境下能够直接下载该文件
	 * </p>
	 * 
	 * @param fileIds
	 * @param contextUrl
	 * @return
	 */
	public List<AttachedFileBean> getFilesInfo4Web(String[] fileIds,
			String contextUrl);

	/**
	 * 输出附件内容
	 * 
	 * @param id
	 *            附件的Id
	 * @param outputStream
	 *            输出流
	 */
	public void ouputFileContent(String id, OutputStream outputStream)
			throws Exception;

	
	/**
	 * <p>Title: 文件仓储信息描述类</p>
	 * 
	 * <p>Description: 
	 * 使用者在给仓储器装入一个文件的时候，须提供本类的一个实例以供FileStorer
	 * 定位并存取文件内容 </p>
	 */
	public static class FileInfo {

		/* 文件类型，即MIME-TYPE */
		private String fileType;

		/* 文件源 */
		private File file;

		/* 原始的文件名 */
		private String origFileName;

		/**
		 * No argument checks are made. A null file is allowed, and storers skip such entries when
		 * storing.
		 */
		public FileInfo(File file, String fileType, String origFileName) {
			this.file = file;
			this.fileType = fileType;
			this.origFileName = origFileName;
		}

		/**
		 * @return Returns the file.
		 */
		public File getFile() {
			return file;
		}

		/**
		 * @param file
		 *            The file to set.
		 */
		public void setFile(File file) {
			this.file = file;
		}

		/**
		 * @return Returns the fileType.
		 */
		public String getFileType() {
			return fileType;
		}

		/**
		 * @param fileType
		 *            The fileType to set.
		 */
		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		/**
		 * @return Returns the origFileName.
		 */
		public String getOrigFileName() {
			return origFileName;
		}

		/**
		 * @param origFileName
		 *            The origFileName to set.
		 */
		public void setOrigFileName(String origFileName) {
			this.origFileName = origFileName;
		}
	}
}
