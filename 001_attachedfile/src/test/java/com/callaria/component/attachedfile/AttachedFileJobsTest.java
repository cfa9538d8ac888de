/*
 * Runs the attached-file jobs against the shipped Spring context: uploads through a hand-built
 * multipart request, downloads through the view servlet, disk storage with deletion, URL records
 * and the settings reader. Requests and responses are JDK dynamic proxies that answer from a map
 * keyed by method name, and setHeader writes back into that same map, so a test can read the
 * headers the servlet set. The context is loaded once in start, before the facade singleton and
 * the DAO are taken, and is closed in stop.
 */
package com.callaria.component.attachedfile;

import static org.junit.Assert.*;

import com.callaria.component.attachedfile.bean.AttachedFileBean;
import com.callaria.component.attachedfile.dao.AttachedFileDAO;
import com.callaria.component.attachedfile.support.AbstractFileStorer;
import com.callaria.component.attachedfile.support.FileStorer;
import com.callaria.component.attachedfile.web.servlet.ViewFileContentServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.dispatcher.multipart.JakartaMultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.opensymphony.xwork2.LocaleProvider;

/** AF1..AF6 through the shipped context, the facade singleton and the servlet */
public class AttachedFileJobsTest {
	static ClassPathXmlApplicationContext ctx;
	static AttachedFileFacadeImpl facade;
	static AttachedFileDAO dao;
	/**
	 * Upload scratch folder for the multipart parser and for files written by file(), created in
	 * start.
	 */
	static File tmp = new File("target/af-test");

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("callaria-context.xml");
		facade = (AttachedFileFacadeImpl) AttachedFileFacadeImpl.getInstance();
		dao = (AttachedFileDAO) ctx.getBean("attachedFileDAO");
		tmp.mkdirs();
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/** A request whose methods answer from the map, by method name */
	static <T> T proxy(Class<T> type, final Map<String, Object> answers) {
		// getParameter answers the argument's key and setHeader stores name and value, so
		// "Content-disposition" can be read back. Any other call answers its method name. A
		// missing answer for an int return becomes 0, because a proxy returning null for a
		// primitive return type throws NullPointerException.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("setHeader"))
					answers.put((String) args[0], args[1]);
				if (m.getName().equals("getParameter"))
					return answers.get(args[0]);
				Object answer = answers.get(m.getName());
				return answer == null && m.getReturnType() == int.class ? 0 : answer;
			}
		}));
	}

	/**
	 * Arguments come in triples of field name, file name and content, each made into one part
	 * behind the boundary XyZ; for example multipart("__up_x", "db.txt", "db") gives a single
	 * part. A count that is not a multiple of 3 runs past the array.
	 */
	static MultiPartRequestWrapper multipart(String... fieldFileContent) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fieldFileContent.length; i += 3)
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fieldFileContent[i])
					.append("\"; filename=\"").append(fieldFileContent[i + 1])
					.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(fieldFileContent[i + 2]).append("\r\n");
		final InputStream in = new ByteArrayInputStream(body.append("--XyZ--\r\n").toString().getBytes("UTF-8"));
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getContentType", "multipart/form-data; boundary=XyZ");
		// body already holds the closing boundary, because append at the line above changed it.
		// length() counts characters, which matches the byte count only while all test content is
		// ASCII.
		answers.put("getContentLength", body.length());
		answers.put("getCharacterEncoding", "UTF-8");
		answers.put("getInputStream", new ServletInputStream() {
			public int read() throws java.io.IOException {
				return in.read();
			}
		});
		JakartaMultiPartRequest multi = new JakartaMultiPartRequest();
		// Upload limit of one million bytes, given as a string.
		multi.setMaxSize("1000000");
		return new MultiPartRequestWrapper(multi, proxy(HttpServletRequest.class, answers), tmp.getPath(),
				new LocaleProvider() {
					public Locale getLocale() {
						return Locale.ENGLISH;
					}
				});
	}

	/** What the servlet sends for the id, with its Content-disposition at "header" */
	static Map<String, Object> download(String id) throws Exception {
		// The map answers getParameter("id") and getParameter("fileType") and collects whatever
		// the servlet writes to its output stream.
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("id", id);
		answers.put("fileType", "text/plain");
		answers.put("getOutputStream", new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}
		});
		// Calling service from an anonymous subclass's initializer reaches it even where it is
		// protected, as it is in HttpServlet.
		new ViewFileContentServlet() {
			{
				service(proxy(HttpServletRequest.class, answers), proxy(HttpServletResponse.class, answers));
			}
		};
		// Decoded only after service has returned. The map then also holds every header the
		// servlet set.
		answers.put("body", body.toString("UTF-8"));
		return answers;
	}

	static File file(String name, String content) throws Exception {
		File f = new File(tmp, name);
		FileUtils.writeStringToFile(f, content, "UTF-8");
		return f;
	}

	@Test
	public void uploadsPrefixedFieldsAndStreamsThemBack() throws Exception {
		// Only fields starting with "__up_" are kept, under their name without that prefix. The
		// two "__up_doc" files give two ids under "doc", and "other" is dropped, so the map has 2
		// keys.
		Map<String, String[]> ids = facade.uploadFileInWebWork(multipart("__up_doc", "a.txt", "alpha",
				"__up_doc", "b.txt", "beta", "__up_pic", "c.txt", "gamma", "other", "d.txt", "delta"));
		assertEquals(2, ids.size());
		assertEquals(2, ids.get("doc").length);
		Map<String, Object> a = download(ids.get("doc")[0]);
		assertEquals("alpha", a.get("body"));
		assertEquals("attachment; filename=a.txt", a.get("Content-disposition"));
		assertEquals("beta", download(ids.get("doc")[1]).get("body"));
		assertEquals("gamma", download(ids.get("pic")[0]).get("body"));
		// An id with no record makes the servlet throw a RuntimeException rather than send an
		// empty body.
		try {
			download("unknown");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void listsStoredFilesAndUrls() throws Exception {
		String url = facade.uploadUriFile("http://example.org/docs/guide.pdf");
		String stored = facade.uploadFileInWebWork(multipart("__up_x", "x y.txt", "x")).get("x")[0];
		// The unknown id is skipped, and the results keep the order of the ids passed in: the
		// stored file, then the URL.
		List<AttachedFileBean> beans = facade.getFiles4Web(new String[] { stored, "unknown", url }, "/app");
		assertEquals(2, beans.size());
		// Built from the context path, the servlet and the fileType, id and fileName parameters;
		// the space in "x y.txt" is encoded as '+'.
		assertEquals("/app/viewFileContentServlet?fileType=text/plain&id=" + stored + "&fileName=x+y.txt",
				beans.get(0).getContextUrl());
		assertFalse(beans.get(0).isUrlFile());
		assertEquals("http://example.org/docs/guide.pdf", beans.get(1).getContextUrl());
		// A URL record takes its file name from the last path segment and uses the URL itself as
		// its context URL.
		assertEquals("guide.pdf", beans.get(1).getFileName());
		assertTrue(beans.get(1).isUrlFile());
		assertTrue(facade.getFiles4Web(new String[] { "unknown" }, "/app").isEmpty());
	}

	@Test
	public void storesOnDiskAndServesEitherWay() throws Exception {
		FileStorer disk = AbstractFileStorer.getFileStorer(FileStorer.FS_TYPE_DISK, dao);
		// Both files are named "same.txt" so that the second clashes with the first. The third has
		// no file, and its slot in the returned ids stays null.
		String[] ids = disk.storeFiles(Arrays.asList(new FileStorer.FileInfo(file("s.txt", "one"), "text/plain", "same.txt"),
				new FileStorer.FileInfo(file("t.txt", "two"), "text/plain", "same.txt"),
				new FileStorer.FileInfo(null, "text/plain", "none.txt")));
		assertNull(ids[2]);
		String folder = dao.getCurrentFileFolder();
		File first = new File(AttachedFileFacade.BASEDIR + File.separator + folder, "same.txt");
		assertEquals("one", FileUtils.readFileToString(first, "UTF-8"));
		AttachedFileBean second = dao.loadWithoutFileContent(ids[1]);
		// The clashing file goes into its own subfolder named "same.txt_" plus a suffix, under the
		// current folder, and keeps its name inside it, as the File built below shows.
		assertTrue(second.getFilePath().startsWith(File.separator + folder + File.separator + "same.txt_"));
		assertEquals("two", download(ids[1]).get("body"));

		String inDb = facade.uploadFileInWebWork(multipart("__up_x", "db.txt", "db")).get("x")[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A disk storer still streams a record whose content was stored in the database, here one
		// uploaded through the facade with the shipped DB store type.
		disk.ouputFileContent(inDb, out);
		assertEquals("db", out.toString("UTF-8"));

		File secondFile = new File(AttachedFileFacade.BASEDIR + second.getFilePath(), "same.txt");
		// Deleting removes the file and its now-empty subfolder and then the row, while the first
		// "same.txt" stays.
		assertTrue(facade.deleteFile(new String[] { ids[1] }));
		assertFalse(secondFile.exists());
		assertFalse(secondFile.getParentFile().exists());
		assertTrue(first.exists());
		assertNull(dao.loadWithoutFileContent(ids[1]));
	}

	@Test
	public void deletesStoredAndUrlRecords() throws Exception {
		String stored = facade.uploadFileInWebWork(multipart("__up_x", "gone.txt", "gone")).get("x")[0];
		String url = facade.uploadUriFile("http://example.org/gone.pdf");
		// One call can delete stored and URL records together and answers true.
		assertTrue(facade.deleteFile(new String[] { stored, url }));
		assertTrue(facade.getFiles4Web(new String[] { stored, url }, "/app").isEmpty());
	}

	@Test
	public void readsSettingsFileThenSystemPropertiesAndExpandsReferences() throws Exception {
		// b expands a reference to a key in the file and one to a system property through c. d
		// refers to an unknown key, and the ${missing} is kept as it stands.
		File conf = file("system.properties", "a=file\nb=${a}-${c}\nc=${user.home}\nd=${missing}x\n");
		AttachFileConfigReader reader = new AttachFileConfigReader(conf.getPath());
		assertEquals("file", reader.getString("a"));
		assertEquals("file-" + System.getProperty("user.home"), reader.getString("b"));
		assertEquals("${missing}x", reader.getString("d"));
		assertEquals("def", reader.getString("none", "def"));
		// A system property with the same key wins over the file's value. It is cleared in finally
		// so that other tests read the file's value again.
		System.setProperty("a", "system");
		try {
			assertEquals("system", reader.getString("a"));
		} finally {
			System.clearProperty("a");
		}
		// The default instance reads the shipped settings, where the store type is DB.
		assertEquals("DB", AttachFileConfigReader.getInstance().getString("attachedFile.storeType"));
	}
}
