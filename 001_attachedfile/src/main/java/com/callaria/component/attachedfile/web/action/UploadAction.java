/*
 * Takes the multipart request that Struts2 has wrapped and has the facade store its files. It then
 * answers in plain text with one line per key, giving that key's ids joined by commas.
 */
package com.callaria.component.attachedfile.web.action;

import com.callaria.component.attachedfile.AttachedFileFacadeImpl;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

/**
 * 上传附件：把Struts2包装后的multipart请求交给附件管理器，逐行回答每个key及其附件ID（key=id1,id2）
 */
public class UploadAction {

	/**
	 * Returns null so that Struts2 renders no result and the text written to the response is the
	 * whole answer.
	 */
	public String execute() throws Exception {
		Map<String, String[]> ids = AttachedFileFacadeImpl.getInstance().uploadFileInWebWork(
				(MultiPartRequestWrapper) ServletActionContext.getRequest());
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = response.getWriter();
		for (Map.Entry<String, String[]> entry : ids.entrySet())
			out.println(entry.getKey() + "=" + StringUtils.join(entry.getValue(), ","));
		return null;
	}
}
