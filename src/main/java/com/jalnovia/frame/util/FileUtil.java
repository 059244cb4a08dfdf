/*
 * Stream helper: getString reads the whole stream into memory in 4096-byte chunks and decodes it
 * with the named encoding.
 */
package com.jalnovia.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/************************************************************************/
/* 功 能：文件与流的处理											  	*/
/************************************************************************/
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 读出流中的全部内容，按encoding解码成字符串
	 */
	public static String getString(InputStream is, String encoding) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte b[] = new byte[4096];
		int iRead = 0;
		// Stops at the end of the stream. The stream is not closed here, so the caller still owns
		// it. An unknown encoding name raises UnsupportedEncodingException, which is an
		// IOException.
		while ((iRead = is.read(b)) > 0)
			bos.write(b, 0, iRead);
		return new String(bos.toByteArray(), encoding);
	}
}
