package com.callaria.component.attachedfile.bean;

import java.io.Serializable;

/**
 * 附件记录
 */
public class AttachedFileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String fileName;

	private String fileType;

	/**
	 * Filled only when the content is loaded with the record; disk-stored records keep theirs in
	 * the file under filePath.
	 */
	private byte[] fileContent;

	/* 磁盘存储时附件所在的目录，相对于附件的基本目录 */
	private String filePath;

	/**
	 * The link a web page uses: the view servlet's URL for stored files, the address itself for
	 * URL records.
	 */
	private String contextUrl;

	/**
	 * True only for records added by address, not upload.
	 */
	private boolean urlFile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContextUrl() {
		return contextUrl;
	}

	public void setContextUrl(String contextUrl) {
		this.contextUrl = contextUrl;
	}

	public boolean isUrlFile() {
		return urlFile;
	}

	public void setUrlFile(boolean urlFile) {
		this.urlFile = urlFile;
	}

	/**
	 * Only disk storage sets a file path; content stored in the row and URL records have none, so
	 * nothing outside the row remains once it is deleted.
	 */
	public boolean isFileContentInDB() {
		return filePath == null || filePath.length() == 0;
	}
}
