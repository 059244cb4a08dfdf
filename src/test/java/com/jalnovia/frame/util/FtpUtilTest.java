package com.jalnovia.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FtpUtil对本机的FTP服务器(Apache FtpServer，127.0.0.1:21，FtpUtil连接的缺省端口)。
 */
public class FtpUtilTest {
	private static FtpServer server;
	/**
	 * Server root on disk; assertions read it directly to see what an upload really wrote.
	 */
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(21);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("frame");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// Without WritePermission the server refuses the writes this test makes: mkdir, upload,
		// append and delete.
		user.setAuthorities(Arrays.asList(new Authority[] { new WritePermission() }));
		sf.getUserManager().save(user);
		server = sf.createServer();
		server.start();
		// Must run after server.start so the default client can connect; the last argument is the
		// starting path, which the default client then reports as "/".
		FtpUtil.doInitFtp("127.0.0.1", "frame", "secret", "/");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Reads one byte at a time to end of stream and then closes it before decoding as UTF-8; the
	 * later steps reuse the same connection only after the stream is closed.
	 */
	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) >= 0)
			bos.write(b);
		is.close();
		return bos.toString("UTF-8");
	}

	/**
	 * Listing rows are String arrays with the type field at index 0, the name at 1 and the size at
	 * 2; gives null on no match, so a caller that indexes the result fails with
	 * NullPointerException when the name is missing.
	 */
	private static String[] find(List fileInfoList, String name) {
		for (int i = 0; i < fileInfoList.size(); i++) {
			String[] fileInfo = (String[]) fileInfoList.get(i);
			if (fileInfo[1].equals(name))
				return fileInfo;
		}
		return null;
	}

	@Test
	public void uploadsListsDownloadsAndDeletes() throws Exception {
		FtpUtil.FtpClient client = FtpUtil.getDefaultClient();
		assertEquals("/", client.getPath());
		assertTrue(FtpUtil.setBufferSize(client, 8192));
		assertTrue(FtpUtil.doMakeDir(client, "docs"));
		FtpUtil.doUpload(client, new ByteArrayInputStream("abc".getBytes("UTF-8")), "a.txt");
		List files = FtpUtil.doListFiles(client);
		assertTrue(FtpUtil.isDirectory(find(files, "docs")[0]));
		assertTrue(FtpUtil.isFile(find(files, "a.txt")[0]));
		assertFalse(FtpUtil.isFile(find(files, "docs")[0]));

		FtpUtil.doChangeDir(client, "docs");
		FtpUtil.doUpload(client, new ByteArrayInputStream("abc".getBytes("UTF-8")), "b.txt");
		// Uploading to an existing name appends: "abc" then "def" leaves "abcdef" on disk, and the
		// listing reports a size of "6".
		FtpUtil.doUpload(client, new ByteArrayInputStream("def".getBytes("UTF-8")), "b.txt");
		assertEquals("abcdef", new String(Files.readAllBytes(new File(home, "docs/b.txt").toPath()), "UTF-8"));
		assertEquals("6", find(FtpUtil.doListFiles(client), "b.txt")[2]);
		assertTrue(FtpUtil.isFileExist(client, "b.txt"));
		// isFileExist looks only in the current directory, now docs, so a.txt in the root is not
		// found.
		assertFalse(FtpUtil.isFileExist(client, "a.txt"));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FtpUtil.doDownload(client, bos, "b.txt");
		assertEquals("abcdef", bos.toString("UTF-8"));
		assertTrue(FtpUtil.doDelete(client, "b.txt"));
		// A second delete of the same name returns false instead of throwing.
		assertFalse(FtpUtil.doDelete(client, "b.txt"));
		assertFalse(new File(home, "docs/b.txt").exists());
		// An absolute path reaches the root file although the working directory is still docs.
		assertEquals("abc", read(FtpUtil.getInputStream(client, "/a.txt")));
		try {
			FtpUtil.doDownload(client, new ByteArrayOutputStream(), "none.txt");
			fail();
		} catch (IOException e) {
		}
		try {
			FtpUtil.doUpload(client, new ByteArrayInputStream("x".getBytes("UTF-8")), "/none/x.txt");
			fail();
		} catch (IOException e) {
		}

		// 流关闭后同一连接可继续使用
		OutputStream os = FtpUtil.getOutputStream(client, "/c.txt");
		os.write("written".getBytes("UTF-8"));
		os.close();
		assertEquals("written", read(FtpUtil.getInputStream(client, "/c.txt")));
		// An empty name moves back to the root, where c.txt was written.
		FtpUtil.doChangeDir(client, "");
		assertTrue(FtpUtil.isFileExist(client, "c.txt"));
		assertEquals("written", new String(Files.readAllBytes(new File(home, "c.txt").toPath()), "UTF-8"));
		FtpUtil.doCloseClient(client);

		// Expected name: prefix, underscore, today's date from General.getDate, two underscores,
		// then the bare file name; the Windows path prefix is dropped and surrounding spaces are
		// trimmed, so both inputs end in "r.doc".
		assertEquals("up_" + General.getDate(new Date()) + "__r.doc", FtpUtil.getFtpFileName("C:\\my docs\\r.doc", "up"));
		assertEquals("up_" + General.getDate(new Date()) + "__r.doc", FtpUtil.getFtpFileName(" r.doc ", "up"));
	}

	@Test
	public void clientToClosedHostThrows() {
		try {
			FtpUtil.getClient("127.0.0.2", "frame", "secret");
			fail();
		} catch (IOException e) {
		}
		try {
			FtpUtil.getClient("127.0.0.1", "frame", "wrong");
			fail();
		} catch (IOException e) {
		}
	}
}
