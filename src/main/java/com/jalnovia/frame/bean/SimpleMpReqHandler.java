/*
 * Parses a multipart/form-data request body line by line from a ServletInputStream into a map from
 * field name to value. handleRequest must run first: it takes the boundary from the Content-Type
 * header and, when saving is on, picks the save directory. processData then walks the parts in
 * order. A text field becomes a String. A file part becomes a SimpleFileInfo, and its bytes go
 * either to a file under the save directory or to an in-memory buffer. A text field named "dir"
 * can move the save directory for the file parts that come after it.
 */
package com.jalnovia.frame.bean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class SimpleMpReqHandler implements IMultipartRequestHandler {
	/**
	 * Size of the in-memory buffer for unsaved files, and half the size of each line buffer used
	 * to copy file content.
	 */
	private final int ONE_MB = 1024 * 1024;

	/**
	 * Placeholder boundary, kept only when the Content-Type has no "boundary=" parameter.
	 */
	private String boundary = "---";
	// 文件存取路径
	private String tmpSaveDir = null;
	// 是否保存文件
	private boolean saveFile = false;
	// 字段值与文件名的编码，为null时用平台缺省编码
	private String encoding = null;

	/**
	 * When saveFile is true, file parts are written to disk under the directory that handleRequest
	 * resolves, so handleRequest must run before processData.
	 */
	public SimpleMpReqHandler(boolean saveFile) {
		this.saveFile = saveFile;
	}

	/**
	 * handleRequest 此方法用来对请求进行初始化处理.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param encoding
	 *            String
	 * @exception javax.servlet.ServletException
	 */
	public void handleRequest(HttpServletRequest request, String encoding)
			throws javax.servlet.ServletException {
		// The encoding is kept for every later byte-to-String conversion done by getString.
		this.encoding = encoding;
		// 边界取自请求的Content-Type
		String contentType = request.getContentType();
		// A missing Content-Type header is treated the same as a header without a boundary
		// parameter.
		int index = (contentType == null) ? -1 : contentType.indexOf("boundary=");
		if (index >= 0) {
			// The delimiter lines in the body are the header value with "--" in front, e.g.
			// "multipart/form-data; boundary=XYZ" gives "--XYZ".
			boundary = "--" + contentType.substring(index + "boundary=".length());
		}
		// 文件存取路径
		if (saveFile) {
			javax.servlet.ServletContext app = request.getSession()
					.getServletContext();
			// The session is created if none exists, and only its ServletContext is used, to find
			// the temp directory.
			tmpSaveDir = getTmpDir(app);
		}
	}

	/**
	 * Returns the map built so far when the input ends early, and throws when a part header does
	 * not match the expected form-data layout. Each loop pass starts with line holding the
	 * delimiter that was just read.
	 */
	public Map processData(ServletInputStream sis) throws Exception {
		// A blank boundary would make every line look like a delimiter.
		if (boundary == null || boundary.trim().length() < 1) {
			throw new IllegalArgumentException("boundary");
		}

		StringTokenizer stLine = null, stFields = null;
		SimpleFileInfo sfi = null;
		Map dataMap = new HashMap();
		String line = null, field = null;
		String paramName = null;
		boolean isFile = false;

		line = getLine(sis);

		// The body must open with a delimiter line. Any preamble before it is rejected.
		if (line == null || !line.startsWith(boundary)) {
			throw new IOException("Not Found; boundary = " + boundary + ", line = " + line);
		}
		// 读取其它内容
		while (line != null) {
			// A line that is not a delimiter ends parsing. This includes the last one, because
			// getLine cuts two characters before the newline, so "--XYZ--" arrives as "--XYZ-",
			// which still starts with the boundary and is then rejected as a header.
			if (line == null || !line.startsWith(boundary)) {
				return dataMap;
			}

			line = getLine(sis);

			// 如果碰到一个空行，表示有问题出现，因为不正常的结束应该是以"--"结束的
			if (line == null) {
				return dataMap;
			}

			// The Content-Disposition line splits on ';', so "form-data; name=\"a\";
			// filename=\"b.gif\"" gives three tokens.
			stLine = new StringTokenizer(line, ";\r\n");

			if (stLine.countTokens() < 2) {
				throw new IllegalArgumentException("Error Happened!");
			}

			line = stLine.nextToken().toLowerCase();

			if (line.indexOf("form-data") < 0) {
				throw new IllegalArgumentException("Error Happened!");
			}

			// Splitting " name=\"a\"" on '=' and '"' gives " name" and "a". The first token is
			// thrown away and the second is the field name.
			stFields = new StringTokenizer(stLine.nextToken(), "=\"");

			if (stFields.countTokens() < 2) {
				throw new IllegalArgumentException("Error Happened!");
			}

			sfi = new SimpleFileInfo();

			stFields.nextToken();
			paramName = stFields.nextToken();
			isFile = false;

			if (stLine.hasMoreTokens()) {
				field = stLine.nextToken();
				stFields = new StringTokenizer(field, "=\"");
				if (stFields.countTokens() > 1) {
					if (stFields.nextToken().trim().equalsIgnoreCase(
							"filename")) {
						sfi.setFieldName(paramName);

						// With filename="" the quote characters act as delimiters, so at most one
						// token remains. That case falls to the else branch below rather than
						// reaching this check.
						String value = stFields.nextToken();
						// A part with no file name is treated as an empty file field: four more
						// lines are read and dropped, and the loop goes on with the last one as
						// the next delimiter.
						if (value == null || value.trim().length() <= 0) {
							// Not file
							line = getLine(sis);
							line = getLine(sis);
							line = getLine(sis);
							line = getLine(sis);
							continue;
						} else {
							sfi.setFileName(value);
							isFile = true;
						}
					}
				} else if (field.toLowerCase().indexOf("filename") >= 0) {
					// Not File
					line = getLine(sis);
					line = getLine(sis);
					line = getLine(sis);
					line = getLine(sis);
					continue;
				}
			}

			// Normally one blank line separates the part headers from the content. It is already
			// consumed when a file part has no Content-Type line.
			boolean skipBlankLine = true;

			if (isFile) {
				line = getLine(sis);
				if (line == null) {
					return dataMap;
				}
				// Content-Type: image/gif
				if (line.trim().length() < 1) {
					// 没有Content-Type
					// 可以做一个检查，来看是否空行，如果不是空行则处理错误
					skipBlankLine = false;
				} else {
					// "Content-Type: image/gif" splits on ':' and space into the header name and
					// the MIME type.
					stLine = new StringTokenizer(line, ": ");
					if (stLine.countTokens() < 2) {
						throw new IllegalArgumentException("Error happened!");
					}
					// Content-Type
					stLine.nextToken();
					// value for Contentp-Type
					sfi.setContentType(stLine.nextToken());
				}
			}

			if (skipBlankLine) {
				// 空行
				line = getLine(sis);
				if (line == null) {
					return dataMap;
				}
			}

			// Text values are read in raw lines of at most 1024 bytes until a line starts with the
			// boundary, so values can span several lines.
			if (!isFile) {
				// 属性值，读到边界为止(值里可有换行)
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int read = sis.readLine(buf, 0, buf.length);
				while (read != -1 && !compareBoundary(boundary, buf)) {
					value.write(buf, 0, read);
					read = sis.readLine(buf, 0, buf.length);
				}
				// If the input ends before a delimiter, the field is dropped. Otherwise the CRLF
				// before the delimiter is cut off, e.g. "hello\r\n" (7 bytes) becomes "hello".
				if (read == -1) {
					return dataMap;
				}
				// 边界前的CRLF属于边界
				line = getString(value.toByteArray(), value.size() - 2);

				dataMap.put(paramName, line);

				// A "dir" value is resolved against the current save directory unless it is
				// absolute. After normalizing, it must stay inside that directory, or an exception
				// is thrown. Only file parts that come after this field use the new directory.
				if (saveFile && paramName.equals("dir")) {
					// dir只能是存取路径之内的目录
					File dir = new File(line).isAbsolute() ? new File(line) : new File(tmpSaveDir, line);
					if (!dir.getAbsoluteFile().toPath().normalize().startsWith(
							new File(tmpSaveDir).getAbsoluteFile().toPath().normalize())) {
						throw new IllegalArgumentException("dir: " + line);
					}
					tmpSaveDir = dir.getPath();
					System.out.println(tmpSaveDir);
				}

				// 边界
				line = getString(buf, read);
				continue;
			}

			// 文件
			OutputStream os = null;
			try {
				String curFilePath = null;

				// Saved files keep only the client's base file name and overwrite any file with
				// the same name already in the directory.
				if (saveFile) {
					curFilePath = getFileName(tmpSaveDir, sfi.getFileName());
					os = new FileOutputStream(curFilePath);
				} else {
					os = new ByteArrayOutputStream(ONE_MB);
				}

				boolean eof = false;
				// Two buffers trail each other by one line. A line is written only once the next
				// line is known not to be a delimiter, so the CRLF in front of the delimiter can
				// be left out.
				byte[] ba1 = new byte[ONE_MB * 2];
				byte[] temp = null;
				byte[] ba2 = new byte[ONE_MB * 2];

				int baSize1 = sis.readLine(ba1, 0, ba1.length);

				if (baSize1 != -1) {
					while (!eof) {
						int baSize2 = sis.readLine(ba2, 0, ba2.length);

						if (baSize2 == -1) {
							line = null;
							break;
						}

						if (compareBoundary(boundary, ba2)) {
							// 边界前的CRLF属于边界
							os.write(ba1, 0, baSize1 - 2);
							os.flush();
							line = new String(ba2, 0, baSize2);
							break;
						} else {
							os.write(ba1, 0, baSize1);
							os.flush();
						}

						// The buffers are swapped rather than copied, so the line just read
						// becomes the held one.
						temp = ba2;
						ba2 = ba1;
						ba1 = temp;
						baSize1 = baSize2;
					}

					os.close();
					temp = ba1 = ba2 = null;
					dataMap.put(paramName, sfi);
				} else {
					// Setting line to null ends the outer loop when the file content is empty
					// because the input ended.
					line = null;
				}
			} catch (IOException ioe) {
				throw ioe;
			} finally {
				// Closes the stream again when an exception skips the close inside the try block.
				if (os != null) {
					os.close();
				}
			}
		}
		return dataMap;
	}

	public java.util.Map getTextElements() {
		throw new UnsupportedOperationException(
				"Method getTextElements() not yet implemented.");
	}

	public java.util.Map getFileElements() {
		throw new UnsupportedOperationException(
				"Method getFileElements() not yet implemented.");
	}

	public java.util.Map getAllElements() {
		throw new UnsupportedOperationException(
				"Method getAllElements() not yet implemented.");
	}

	public void rollback() {
		throw new UnsupportedOperationException(
				"Method rollback() not yet implemented.");
	}

	public void finish() {
		throw new UnsupportedOperationException(
				"Method finish() not yet implemented.");
	}

	// ************************************************
	// private function
	// ************************************************

	private boolean compareBoundary(String boundary, byte[] ba) {
		// Checks the first boundary.length() bytes of the buffer against the boundary, taking each
		// char as a byte.
		if (boundary == null || ba == null) {
			return false;
		}

		for (int i = 0; i < boundary.length(); i++) {
			if (((byte) boundary.charAt(i)) != ba[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Reads one raw line of at most 1024 bytes and turns it into a String. Returns null at end of
	 * input.
	 */
	private synchronized String getLine(ServletInputStream sis)
			throws IOException {
		byte[] buf = new byte[1024];

		int read = sis.readLine(buf, 0, buf.length);
		String line = null;

		if (read != -1) {
			line = getString(buf, read);
			int index = -1;
			// Two characters before the newline are removed, which strips a CRLF line ending.
			if ((index = line.indexOf('\n')) >= 0) {
				line = line.substring(0, index - 1);
			}
		}

		buf = null;

		return line;
	}

	/**
	 * A null encoding means the platform default charset is used.
	 */
	private String getString(byte[] ba, int len) throws IOException {
		return (encoding == null) ? new String(ba, 0, len) : new String(ba, 0, len, encoding);
	}

	/**
	 * 得到文件名.
	 * 
	 * @param dir
	 *            path for saving file
	 * @param fileName
	 *            fileName
	 * @return String FileName for saving
	 * @exception IllegalArgumentException
	 */
	public String getFileName(String dir, String fileName)
			throws IllegalArgumentException {
		String path = null;

		if (dir != null && fileName != null) {
			int index = fileName.lastIndexOf('/');
			String name = null;

			if (index >= 0) {
				name = fileName.substring(index + 1);
			} else {
				name = fileName;
			}

			index = name.lastIndexOf('\\');

			if (index >= 0) {
				fileName = name.substring(index + 1);
			} else {
				fileName = name;
			}

			path = dir + File.separator + fileName;

			// Both kinds of separator in the joined path are changed to the platform's own
			// separator.
			return (File.separatorChar == '/') ? path.replace('\\',
					File.separatorChar) : path.replace('/',
					File.separatorChar);
		} else {
			// Thrown when either the directory or the file name is null.
			throw new IllegalArgumentException(
					"The file or path does not exist.!");
		}
	}

	/**
	 * @param app
	 *            ServletContext
	 * @return String path
	 */
	public static String getTmpDir(javax.servlet.ServletContext app) {
		String tmpDir = null;

		if (app != null) {
			try {
				// The container may store the temp directory as a String or as a File. The File
				// case is handled by the ClassCastException branch.
				tmpDir = (String) app
						.getAttribute("javax.servlet.context.tempdir");
			} catch (ClassCastException cce) {
				tmpDir = ((File) app
						.getAttribute("javax.servlet.context.tempdir"))
						.getAbsolutePath();
			}
		}

		// Falls back to the JVM temp directory, and then to the working directory.
		if (tmpDir == null) {
			tmpDir = System.getProperty("java.io.tmpdir");
			System.out
					.println("DiskMpReqHandler.handleRequest(): defaulting to java.io.tmpdir directory \""
							+ tmpDir);
		}

		if (tmpDir == null) {
			tmpDir = ".";
		}

		return tmpDir;
	}
}
