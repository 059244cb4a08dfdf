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
		String[] file = { "up", "/home/u/f.txt", "text/plain", "a\r\nb" };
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
		handler.handleRequest(Fakes.request(null, attrs), "UTF-8");
		handler.processData(Fakes.stream(Fakes.multipart("---abc", new String[][] { file })));
		assertEquals("a\r\nb", read(new File(tmp, "f.txt")));

		File other = new File(tmp, "other");
		other.mkdirs();
		handler.processData(Fakes.stream(Fakes.multipart("---abc", new String[][] { { "dir", other.getPath() }, file })));
		assertEquals("a\r\nb", read(new File(other, "f.txt")));

		try {
			handler.processData(Fakes.stream("oops\r\n".getBytes("UTF-8")));
			fail();
		} catch (IOException e) {
		}
	}
}
