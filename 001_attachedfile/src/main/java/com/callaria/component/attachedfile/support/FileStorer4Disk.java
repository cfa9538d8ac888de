/*
 * Keeps attachment files on disk under the base directory and records each one through the DAO,
 * which also holds the name of the folder currently being filled. storeFiles picks that folder for
 * each file, moves the file into it and inserts a bean whose path is relative to the base
 * directory. A new folder with a timestamped name is recorded when none is set, when the recorded
 * one has vanished, or when it holds 200 or more entries. A same-named file already in the folder
 * sends the new one into a timestamped child folder. Reads and deletes rebuild the absolute path
 * from base directory, stored path and file name.
 */
package com.callaria.component.attachedfile.support;

import com.callaria.component.attachedfile.AttachedFileFacade;
import com.callaria.component.attachedfile.bean.AttachedFileBean;
import com.callaria.component.attachedfile.dao.AttachedFileDAO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 从磁盘加载/保存文件实体的“存储器”
 */
public class FileStorer4Disk extends AbstractFileStorer {
	Log log = LogFactory.getLog(FileStorer4Disk.class);
	/**
	 * Joined with a timestamp in getNewFolder to name each new storage folder.
	 */
	private static String FolderNamePrefix = "attachFileFolder_";// 附件存放的主目录/BASEDIR/目录名称的前缀/附件文件
	/**
	 * Compared with the listFiles count, which includes child folders: a folder with 199 entries
	 * is still used, at 200 a new one is started.
	 */
	private static int FolderMaxSize = 200;// 每个文件夹最多容纳200个文件

	protected FileStorer4Disk(AttachedFileDAO attachedFileDAO) {
		super(attachedFileDAO);
	}

	/**
	 * 获取存储器的类型
	 */
	public String getStorerType() {
		return FS_TYPE_DISK;
	}

	/**
	 * 删除磁盘文件实体
	 */
	@Override
	public boolean deleteFileEntity(AttachedFileBean attachedFileBean) {
		// 尝试删除文件实体
		File file = new File(getAbsoluteFileName(attachedFileBean));
		// Deletion is retried up to 20 times while the file still exists, and the method returns
		// true whatever the outcome.
		int deleteCount = 20;
		while (file.exists() && deleteCount-- > 0) {
			file.delete();
		}

		// 如果该文件实体所处的文件夹为“空”，并且不是主文件夹，删除此文件夹
		String currentFileFolder = attachedFileDAO.getCurrentFileFolder();
		String parent = file.getParent();
		// The folder currently being filled is kept even when empty, so only emptied older folders
		// or child folders are removed.
		if (parent != null && currentFileFolder != null && !parent.endsWith(currentFileFolder)) {
			File parentFile = file.getParentFile();
			// A folder that is gone already lists as null and is left alone.
			File[] children = parentFile.listFiles();
			if (children != null && children.length == 0) {
				deleteCount = 20;
				while (parentFile.exists() && deleteCount-- > 0) {
					parentFile.delete();
				}
			}
		}
		return true;
	}

	/**
	 * 获取附件文件实体的流
	 */
	@Override
	@SuppressWarnings("resource")
	protected InputStream getFileContentInputStream(String id) throws Exception {
		AttachedFileBean afb = attachedFileDAO.loadWithoutFileContent(id);
		// 尝试获取文件实体为流
		File file = new File(getAbsoluteFileName(afb));
		if (file.exists()) {
			return new BufferedInputStream(new FileInputStream(file));
		} else {
			log.warn("获取附件失败！附件可能已经删除！" + file.getAbsolutePath());
			return null;
		}
	}

	/**
	 * 保存附件的文件实体,返回文件附件的id
	 */
	public final String[] storeFiles(List<FileInfo> files) throws Exception {
		// Null entries, or entries without a file, leave null at their index, so ids stay aligned
		// with the input list.
		String[] fileIds = new String[files.size()];
		int c = files.size();
		for (int i = 0; i < c; i++) {
			FileInfo fileInfo = files.get(i);
			if (fileInfo != null && fileInfo.getFile() != null) {
				AttachedFileBean afb = new AttachedFileBean();
				afb.setFileName(fileInfo.getOrigFileName());
				afb.setFileType(fileInfo.getFileType());
				// The folder is chosen again for every file, so one batch can spill into a new
				// folder once the limit is reached.
				String fileFolderName = getCurrentAttachFileFolderName();
				String realFolderName = storeFile(fileInfo.getFile(), fileFolderName, fileInfo.getOrigFileName());
				// The stored path begins with a separator because getAbsoluteFileName appends it
				// directly after BASEDIR.
				afb.setFilePath(File.separator + realFolderName);
				fileIds[i] = attachedFileDAO.insert(afb);
			}
		}
		return fileIds;
	}

	/**
	 * 保存单个附件
	 * 
	 * @return 真实的标准文件路径 folderName:child1/child2
	 */
	protected String storeFile(File file, String folderName, String targetFileName) throws Exception {
		String realFolderName = folderName;
		// Uses the overridable getTargetFileBasePath, while folder selection and path rebuilding
		// read BASEDIR directly.
		String targetFilePath = getTargetFileBasePath() + File.separator + folderName;
		File filePath = new File(targetFilePath);
		if (!filePath.exists())
			filePath.mkdirs();
		File targetFile = new File(filePath, targetFileName);
		// Canonical paths reject names such as "../x" that would resolve outside the folder.
		if (!isInsideFolder(filePath, targetFile))
			throw new IOException("无效的附件文件名：" + targetFileName);
		// 如果原先存在该文件，放到单独的文件夹
		if (targetFile.exists()) {
			// The child folder is the file name plus a timestamp with one-second resolution, and
			// the returned path includes it so later reads find the file.
			String childFolderName = getChildFolderName(targetFileName);
			realFolderName = folderName + File.separator + childFolderName;
			File childFolder = new File(targetFilePath + File.separator + childFolderName);
			if (!isInsideFolder(filePath, childFolder))
				throw new IOException("无效的附件文件名：" + targetFileName);
			if (!childFolder.exists()) {
				childFolder.mkdirs();
			}
			targetFile = new File(childFolder, targetFileName);
		}
		// 移动文件到指定的目标
		moveFile(file, targetFile);
		return realFolderName;

	}

	/**
	 * 判断目标路径是否位于指定文件夹之内
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as "/base/ab/x" from matching the folder
		// "/base/a".
		if (!folderPath.endsWith(File.separator))
			folderPath = folderPath + File.separator;
		return target.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * 获取子文件的文件夹名称
	 */
	private String getChildFolderName(String fileName) {
		// Each doubled quote prints a literal apostrophe, so 14:05:09 is written as 14'05'09.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH''mm''ss");
		String sysTime = format.format(new Date());
		String childFolderName = fileName + "_" + sysTime;
		return childFolderName;
	}

	/**
	 * 获取附件的基本目录
	 */
	protected String getTargetFileBasePath() {
		return AttachedFileFacade.BASEDIR;
	}

	/**
	 * 获取附件存放的目录
	 */
	private String getCurrentAttachFileFolderName() {
		String currentFileFolder = attachedFileDAO.getCurrentFileFolder();
		if (currentFileFolder != null) {
			File attachFilePath = new File(AttachedFileFacade.BASEDIR + File.separator + currentFileFolder);
			if (!attachFilePath.exists()) {
				log.warn("文件目录" + attachFilePath.getAbsolutePath() + "已经不存在！将新建文件目录，以保存附件。");
				// Only the name is recorded here; storeFile creates the directory with mkdirs.
				return updateCurrentFileFolder();
			}
			File[] files = attachFilePath.listFiles();
			if (files.length < FolderMaxSize)// 文件数量没有超过最大数，直接返回
				return currentFileFolder;
		}
		return updateCurrentFileFolder();

	}

	/**
	 * 获取新的存放目录名称
	 */
	private String getNewFolder() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH''mm''ss");
		String sysTime = format.format(new Date());
		String folderName = FolderNamePrefix + sysTime;
		return folderName;
	}

	/**
	 * 更新新的存放目录
	 */
	private String updateCurrentFileFolder() {
		String folderName = getNewFolder();
		// Persisting the name lets later calls and deleteFileEntity see the new current folder.
		attachedFileDAO.updateCurrentFileFolder(folderName);
		return folderName;
	}

	/**
	 * 获取文件绝对路径
	 */
	private String getAbsoluteFileName(AttachedFileBean afb) {
		// A null path means the file sits directly in the base directory.
		if (afb.getFilePath() != null)
			return AttachedFileFacade.BASEDIR + afb.getFilePath() + File.separator + afb.getFileName();
		else
			return AttachedFileFacade.BASEDIR + File.separator + afb.getFileName();
	}

	/**
	 * 先重命名/移动原文件，成功后直接返回。如果失败，逐字节复制
	 */
	private static void moveFile(File source, File targetFile) throws Exception {
		// Rename is tried first; when it fails, the bytes are copied and the source file is left
		// in place.
		boolean success = source.renameTo(targetFile);
		if (!success) {
			InputStream in = new FileInputStream(source);
			OutputStream out = null;
			try {
				out = new FileOutputStream(targetFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				IOUtils.closeQuietly(in);
				if (out != null)
					out.close();
			}
		}
	}
}
