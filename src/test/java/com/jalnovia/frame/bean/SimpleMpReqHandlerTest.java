/*
 * Exercises SimpleMpReqHandler on multipart bodies built by Fakes. It covers parsing text fields
 * and file parts and saving files into the servlet temp directory or into a folder named by a dir
 * field. It also checks that a dir outside the temp folder and a malformed body are rejected, and
 * that the boundary and character encoding come from the request.
 */
package com.jalnovia.frame.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalnovia.frame.util.Fakes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SimpleMpReqHandlerTest {

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void parsesFieldsAndSavesFilesToTempFolder() throws Exception {
		// A file part given as field, client path, content type and content. The CRLF in the
		// content checks that the bytes are kept unchanged.
		String[] file = { "up", "/home/u/f.txt", "text/plain", "a\r\nb" };
		// Parsed without handleRequest, so only the returned field values and file info are
		// checked here.
		Map map = new SimpleMpReqHandler(false).processData(Fakes.stream(Fakes.multipart("---abc",
				new String[][] { { "title", "hello" }, file })));
		assertEquals("hello", map.get("title"));
		SimpleFileInfo sfi = (SimpleFileInfo) map.get("up");
		assertEquals("up", sfi.getFieldName());
		assertEquals("/home/u/f.txt", sfi.getFileName());
		assertEquals("text/plain", sfi.getContentType());

		File tmp = Files.createTempDirectory("mp").toFile();
		Map attrs = new HashMap();
		attrs.put("javax.servlet.context.tempdir", tmp);
		SimpleMpReqHandler handler = new SimpleMpReqHandler(true);
		handler.handleRequest(Fakes.request(new HashMap(), attrs), "UTF-8");
		handler.processData(Fakes.stream(Fakes.multipart("---abc", new String[][] { file })));
		// The file is saved under the last segment of the client path, f.txt, with unchanged
		// content.
		assertEquals("a\r\nb", read(new File(tmp, "f.txt")));

		File other = new File(tmp, "other");
		other.mkdirs();
		// A dir field earlier in the body changes where the following file is saved.
		handler.processData(Fakes.stream(Fakes.multipart("---abc", new String[][] { { "dir", other.getPath() }, file })));
		assertEquals("a\r\nb", read(new File(other, "f.txt")));
		try {
			// A relative dir that climbs above the temp folder must raise
			// IllegalArgumentException.
			handler.processData(Fakes.stream(Fakes.multipart("---abc", new String[][] { { "dir", "../.." }, file })));
			fail();
		} catch (IllegalArgumentException e) {
		}

		try {
			// A body with no boundary line must fail with IOException.
			handler.processData(Fakes.stream("oops\r\n".getBytes("UTF-8")));
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void takesBoundaryAndEncodingFromRequest() throws Exception {
		File tmp = Files.createTempDirectory("mp").toFile();
		Map attrs = new HashMap();
		attrs.put("javax.servlet.context.tempdir", tmp);
		Map params = new HashMap();
		// The boundary, abc, is taken from the request's content type, not passed in.
		params.put("getContentType", "multipart/form-data; boundary=abc");
		SimpleMpReqHandler handler = new SimpleMpReqHandler(true);
		// GBK is the request encoding, so the body below is sent as GBK bytes.
		handler.handleRequest(Fakes.request(params, attrs), "GBK");
		// The memo value and the file content hold CRLF followed by dashes, which checks that only
		// a full boundary line ends a part.
		String body = new String(Fakes.multipart("abc", new String[][] { { "memo", "l1\r\n---l2" }, { "name", "中文" },
				{ "up", "中.txt", "text/plain", "a\r\n---b" } }), "UTF-8");
		Map map = handler.processData(Fakes.stream(body.getBytes("GBK")));
		assertEquals("l1\r\n---l2", map.get("memo"));
		assertEquals("中文", map.get("name"));
		assertEquals("中.txt", ((SimpleFileInfo) map.get("up")).getFileName());
		// The file keeps its GBK bytes and is saved under its non-ASCII name.
		assertEquals("a\r\n---b", new String(Files.readAllBytes(new File(tmp, "中.txt").toPath()), "GBK"));
	}
}
