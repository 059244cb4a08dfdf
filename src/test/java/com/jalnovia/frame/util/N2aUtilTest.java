/*
 * Gives each test a fresh temp directory and checks N2aUtil against real files: listing with and
 * without subdirectories, describing a listing as rows and rendering rows as HTML, path helpers,
 * converting files by running a native2ascii command, and parsing multipart bodies. Rows from
 * getFileInfo feed getConvertInfo directly. The conversion test runs tools.Native2Ascii from
 * target/classes with the running JVM, so that class must be compiled there first.
 */
package com.jalnovia.frame.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class N2aUtilTest {
	/**
	 * Recreated before every test by setUp, so no test sees another's files.
	 */
	private File dir;

	@Before
	public void setUp() throws IOException {
		dir = Files.createTempDirectory("n2a").toFile();
	}

	/**
	 * Creates missing parent directories so nested names like sub/deeper/E.TXT work, and returns
	 * the File so a caller can change its timestamp.
	 */
	private File write(String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/**
	 * Sorts in String order, where uppercase comes first: A.properties, E.TXT and Zdir sort before
	 * b.txt.
	 */
	private static String[] names(File[] files) {
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void listsFilesAndDescribesThem() throws Exception {
		write("b.txt", "bb");
		write("A.properties", "a=1");
		// c.txt is dated a minute ahead so getLatestFile must pick it over b.txt.
		write("c.txt", "c").setLastModified(System.currentTimeMillis() + 60000);
		write("sub/d.txt", "d");
		write("sub/deeper/E.TXT", "e");
		new File(dir, "Zdir").mkdirs();
		String root = dir.getAbsolutePath();

		// Only the top level is listed and the suffix matches case-insensitively; SUFFIX_NONE
		// gives all five top-level entries, directories included, and a missing root gives null.
		assertArrayEquals(new String[] { "b.txt", "c.txt" }, names(N2aUtil.getAllFiles(root, "TXT")));
		assertEquals(5, N2aUtil.getAllFiles(root, N2aUtil.SUFFIX_NONE).length);
		assertNull(N2aUtil.getAllFiles(root + "/none", "txt"));
		// The recursive listing includes directories even when a suffix is given, so they are
		// removed before comparing; E.TXT matches "txt".
		assertArrayEquals(new String[] { "A.properties", "E.TXT", "Zdir", "b.txt", "c.txt", "d.txt", "deeper", "sub" },
				names(N2aUtil.getAllFilesWithSubDir(root, N2aUtil.SUFFIX_NONE)));
		List txt = new ArrayList(Arrays.asList(names(N2aUtil.getAllFilesWithSubDir(root, "txt"))));
		txt.removeAll(Arrays.asList(new String[] { "Zdir", "deeper", "sub" }));
		assertEquals(Arrays.asList(new String[] { "E.TXT", "b.txt", "c.txt", "d.txt" }), txt);
		assertEquals("c.txt", N2aUtil.getLatestFile(root, "txt").getName());
		assertNull(N2aUtil.getLatestFile(root, "xml"));
		// The relative path keeps its leading separator.
		assertEquals(File.separator + "sub" + File.separator + "d.txt", N2aUtil.getFileRelatePath(new File(dir, "sub/d.txt"), root));

		List info = N2aUtil.getFileInfo(root, N2aUtil.SUFFIX_NONE);
		String[] order = new String[info.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = ((String[]) info.get(i))[0];
		// Directories come first, then files, each in case-insensitive name order: sub before
		// Zdir, A.properties before b.txt.
		assertArrayEquals(new String[] { "sub", "Zdir", "A.properties", "b.txt", "c.txt" }, order);
		// Row layout: name, size, a seven-character type field that is " <DIR> " or blanks, and
		// the modification time as yyyy-MM-dd HH:mm:ss; row 3 is b.txt with size "2".
		String[] dirRow = (String[]) info.get(0);
		assertEquals(" <DIR> ", dirRow[2]);
		String[] fileRow = (String[]) info.get(3);
		assertEquals("2", fileRow[1]);
		assertEquals("       ", fileRow[2]);
		assertTrue(fileRow[3].matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

		String html = N2aUtil.getConvertInfo(info);
		assertTrue(html.indexOf("<input type='checkbox' name='fileNames' value='b.txt' onclick='doCheckChange(this, convertForm, \"fileNames\",\"checkAll\", true)'>") > 0);
		assertTrue(html.indexOf("doFileOperate(\"b.txt\",\"seeFile\")'>view</a>") > 0);
		assertTrue(html.indexOf("doFileOperate(\"b.txt\",\"downFile\")'>down</a>") > 0);
		assertTrue(html.indexOf("doFileOperate(\"b.txt\",\"renFile\")'>rename</a>") > 0);
		assertTrue(html.indexOf("doFileOperate(\"b.txt\",\"delFile\")'>delete</a>") > 0);
		assertTrue(html.indexOf("onclick='return doEnterDir(\"sub\")'>sub</a>") > 0);
		List odd = new ArrayList();
		// In the value attribute quotes and angle brackets become entities; inside the JavaScript
		// string the double quote is also backslash-escaped.
		odd.add(new String[] { "a'\"<b>.txt", "1", "       ", "" });
		html = N2aUtil.getConvertInfo(odd);
		assertTrue(html, html.indexOf("value='a&apos;&quot;&lt;b&gt;.txt' onclick") > 0);
		assertTrue(html, html.indexOf("doFileOperate(\"a&apos;\\&quot;&lt;b&gt;.txt\",\"delFile\")'>") > 0);
		// A list of plain path strings is rendered as indented, escaped lines joined by <br>, not
		// as rows with links; an empty list ends with "Nothing to Convert".
		List converted = new ArrayList();
		converted.add("/a<b>.txt");
		converted.add("/c.txt");
		assertEquals("&nbsp;&nbsp;&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;\n    /a&lt;b&gt;.txt<br>&nbsp;&nbsp;&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;\n    /c.txt\n<br>",
				N2aUtil.getConvertInfo(converted));
		assertTrue(N2aUtil.getConvertInfo(new ArrayList()).endsWith("Nothing to Convert"));

		Map params = new HashMap();
		params.put("filePath", "/up");
		params.put("f", "x.txt");
		// The result joins the root, the request's filePath parameter and the value of the named
		// parameter.
		assertEquals("/root/up/x.txt", N2aUtil.getFilePathFromSpecialForm(Fakes.request(params, null), "/root", "f"));
		assertEquals("/root/a/b.txt", N2aUtil.getRealPath(null, "/root", "/a/b.txt"));
		// An existing directory comes back unchanged and a missing one gives null.
		assertEquals(root, N2aUtil.getJdkBinPath(root));
		assertNull("java.home of a JDK 9+ does not end with jre", N2aUtil.getJdkBinPath(root + "/none"));
	}

	@Test
	public void convertsFilesThroughTheCommand() throws Exception {
		String cmd = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath() + " -cp "
				+ new File("target/classes").getAbsolutePath() + " tools.Native2Ascii";
		write("m.properties", "名字=张三\n");
		write("n.properties", "k=v\n");
		write("o.txt", "中");
		String root = dir.getAbsolutePath();
		List inList = new ArrayList();
		StringBuffer sbMsg = new StringBuffer();
		StringBuffer sbLog = new StringBuffer();

		N2aUtil.doConvertFiles(cmd, root, N2aUtil.getAllFiles(root, "properties"), inList, "properties",
				N2aUtil.DIRECTION_NORMAL, N2aUtil.DEST_REPLACE, null, sbMsg, sbLog);
		assertEquals("\\u540d\\u5b57=\\u5f20\\u4e09\n", read("m.properties"));
		assertEquals("k=v\n", read("n.properties"));
		assertEquals("中", read("o.txt"));
		assertFalse(new File(dir, "m.properties.n2a").exists());
		Object[] relPaths = inList.toArray();
		Arrays.sort(relPaths);
		assertArrayEquals(new Object[] { File.separator + "m.properties", File.separator + "n.properties" }, relPaths);
		File m = new File(dir, "m.properties");
		assertTrue(sbLog.toString(), sbLog.indexOf("### strCmd is '" + cmd + " \"" + m + ".n2a\" \"" + m + "\"'.") >= 0);
		// sbMsg starts with the executed command under the prefix spelled "Excute:".
		assertTrue(sbMsg.toString(), sbMsg.indexOf("Excute:" + cmd + " \"") == 0);

		File[] files = new File[] { m };
		// DEST_ADDTAIL with "utf8" writes the decoded text to m.properties.utf8 and leaves
		// m.properties escaped; the DEST_REPLACE run that follows decodes in place.
		N2aUtil.doConvertFiles(cmd, root, files, new ArrayList(), "properties", N2aUtil.DIRECTION_REVERSE,
				N2aUtil.DEST_ADDTAIL, "utf8", sbMsg, sbLog);
		assertEquals("名字=张三\n", read("m.properties.utf8"));
		assertEquals("\\u540d\\u5b57=\\u5f20\\u4e09\n", read("m.properties"));
		N2aUtil.doConvertFiles(cmd, root, files, new ArrayList(), "properties", N2aUtil.DIRECTION_REVERSE,
				N2aUtil.DEST_REPLACE, null, sbMsg, sbLog);
		assertEquals("名字=张三\n", read("m.properties"));
		// 命令失败时原文件不丢
		N2aUtil.doConvertFiles(cmd + "Missing", root, files, new ArrayList(), "properties", N2aUtil.DIRECTION_NORMAL,
				N2aUtil.DEST_REPLACE, null, sbMsg, sbLog);
		assertEquals("名字=张三\n", read("m.properties"));
	}

	@Test
	public void multiPartParserReadsFieldsAndFiles() throws Exception {
		// As the assertions below read them, two-element parts are plain fields and four-element
		// parts are files with a client name, content type and content.
		byte[] body = Fakes.multipart("xyz", new String[][] { { "title", "hello" },
				{ "up", "C:\\tmp\\f.txt", "text/plain", "line1\r\nline2" },
				{ "empty", "", "application/octet-stream", "" } });
		N2aUtil.HttpMultiPartParser parser = new N2aUtil.HttpMultiPartParser();
		// With no save directory the file content stays in memory in the private fileContents
		// field, read here by reflection, and file stays null; the file part with an empty client
		// name is not put in the map.
		Map map = parser.processData(Fakes.stream(body), "xyz", null);
		assertEquals("hello", map.get("title"));
		assertFalse(map.containsKey("empty"));
		N2aUtil.FileInfo fi = (N2aUtil.FileInfo) map.get("up");
		assertEquals("up", fi.name);
		assertEquals("C:\\tmp\\f.txt", fi.clientFileName);
		assertEquals("text/plain", fi.fileContentType);
		Field contents = N2aUtil.FileInfo.class.getDeclaredField("fileContents");
		contents.setAccessible(true);
		assertEquals("line1\r\nline2", new String((byte[]) contents.get(fi), "UTF-8"));
		assertNull(fi.file);

		// With a save directory only the base name of the client path is used, so C:\tmp\f.txt is
		// written as saved/f.txt.
		map = parser.processData(Fakes.stream(body), "xyz", dir.getAbsolutePath() + "/saved");
		fi = (N2aUtil.FileInfo) map.get("up");
		assertEquals(new File(dir, "saved/f.txt"), fi.file);
		assertEquals("line1\r\nline2", read("saved/f.txt"));
		// 文件名里的/..不能把文件存到目录之外，dir也只能在目录之内
		body = Fakes.multipart("xyz", new String[][] { { "up", "../f2.txt", "text/plain", "x" } });
		assertEquals(new File(dir, "saved/f2.txt"), ((N2aUtil.FileInfo) parser.processData(Fakes.stream(body), "xyz",
				dir.getAbsolutePath() + "/saved").get("up")).file);
		try {
			parser.processData(Fakes.stream(Fakes.multipart("xyz", new String[][] { { "dir", ".." } })), "xyz",
					dir.getAbsolutePath() + "/saved");
			fail();
		} catch (IllegalArgumentException e) {
		}

		// A body that never contains the boundary fails with IOException.
		try {
			parser.processData(Fakes.stream("no boundary\r\n".getBytes("UTF-8")), "xyz", null);
			fail();
		} catch (IOException e) {
		}
	}
}
