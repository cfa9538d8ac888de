/*
 * Sends an attachment as a download. It looks up the bean by id for its file name, sets the
 * content type from the request and an attachment header, then has the facade's storer write the
 * content into a buffered response stream. Client disconnects end the request quietly, and other
 * failures are rethrown as RuntimeException.
 */
package com.callaria.component.attachedfile.web.servlet;

import com.callaria.component.attachedfile.AttachedFileFacadeImpl;
import com.callaria.component.attachedfile.bean.AttachedFileBean;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查看附件内容的网关
 */
public class ViewFileContentServlet extends HttpServlet {
	private static final long serialVersionUID = -4759188309355965229L;

	private final static Log log = LogFactory.getLog(ViewFileContentServlet.class);

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String id = req.getParameter("id"); // 文件id
		String fileType = req.getParameter("fileType");// 文件类型
		// Used in the header when no bean is found for the id.
		String fileName = "未知";// 文件名称
		String encoding = req.getParameter("encoding");
		if (encoding == null || encoding.length() == 0)
			encoding = "GB2312";
		req.setCharacterEncoding(encoding);
		BufferedOutputStream bos = null;
		try {
			AttachedFileFacadeImpl affi = (AttachedFileFacadeImpl) AttachedFileFacadeImpl.getInstance();
			List<AttachedFileBean> files = affi.getFiles4Web(new String[] { id }, null);
			if (files != null && files.size() != 0) {
				AttachedFileBean bean = files.get(0);
				if (bean != null)
					fileName = bean.getFileName();
			}
			res.setContentType(fileType);
			// The name is encoded with the request encoding and those bytes are reinterpreted as
			// ISO-8859-1, so the header carries the raw encoded bytes.
			res.setHeader("Content-disposition", "attachment; filename=" + new String(fileName.getBytes(encoding), "iso8859-1"));
			bos = new BufferedOutputStream(res.getOutputStream());
			affi.getFileStorer().ouputFileContent(id, bos);
		} catch (FileNotFoundException e) {
			log.error(e);
			throw new RuntimeException("系统找不到指定的文件!：" + e.getMessage());
		} catch (ClientAbortException e) {
			if (log.isDebugEnabled())
				log.debug(e);
			return;
		} catch (java.lang.Exception e) {
			// Catches abort exceptions with the same simple name from other packages, which the
			// typed catch above misses.
			if ("ClientAbortException".equals(e.getClass().getSimpleName())) {
				if (log.isDebugEnabled())
					log.debug(e);
				return;
			}
			log.error(e);
			throw new RuntimeException("查看文件时出现错误：" + e.getMessage());
		} finally {
			// Flushing in finally pushes any buffered bytes out before the stream is closed,
			// including after an error.
			if (bos != null)
				bos.flush();
			if (bos != null)
				bos.close();
		}
	}
}
