package com.jalnovia.frame.util;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/***************************************************************************************************************************************
 * 功 能：Ftp协议处理
 ***************************************************************************************************************************************/
public class FtpUtil {

	/**
	 * Connection settings are static and shared across callers. doInitFtp must run before
	 * getDefaultClient, or null server and credentials are used.
	 */
	private static String ftpServer = null;

	private static String ftpUser = null;

	private static String ftpPswd = null;

	private static String ftpRoot = null;

	/**
	 * A double underscore separates the prefix-and-date part from the client's own file name,
	 * apart from the single "_" that follows the prefix.
	 */
	public static final String FILE_SPLIT_FLAG = "__";

	private FtpUtil() {
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////INNER CLASS
	public static class FtpClient {
		private String path = null;

		private Object ftpClient = null;

		private FtpClient(Object ftpClient) {
			this.ftpClient = ftpClient;
		}

		private Object getClient() {
			return this.ftpClient;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return this.path;
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////INIT
	public static void doInitFtp(String inFtpServer, String inFtpUser,
			String inFtpPswd, String inFtpRoot) {
		ftpServer = inFtpServer;
		ftpUser = inFtpUser;
		ftpPswd = inFtpPswd;
		ftpRoot = inFtpRoot;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////CLIENT
	public static FtpClient getDefaultClient() throws IOException {
		// Sets the path to the configured root, so later doChangeDir calls resolve under it.
		FtpClient ftpClient = getClient(ftpServer, ftpUser, ftpPswd);
		ftpClient.setPath(ftpRoot);
		return ftpClient;
	}

	/**
	 * A failed connect or login throws IOException and closes the connection. The new client
	 * carries no path until setPath is called.
	 */
	public static FtpClient getClient(String ftpServer, String ftpUser,
			String ftpPswd) throws IOException {

		FTPClient ftpClient = new FTPClient();
		ftpClient.connect(ftpServer);
		System.out.println("Ftp Server:" + ftpServer);
		try {
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
					|| !ftpClient.login(ftpUser, ftpPswd)) {
				throw new IOException("Ftp Server Login Failed:" + ftpClient.getReplyString());
			}
		} catch (IOException e) {
			ftpClient.disconnect();
			throw e;
		}
		System.out.println("Ftp Server Login Success");

		return new FtpClient(ftpClient);
	}

	public static void doCloseClient(FtpClient ftpClient) {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		try {
			// Errors while disconnecting are printed and swallowed, so closing never throws to the
			// caller.
			ftpClt.disconnect();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////FILE
	// DIR
	/**
	 * 得到当前路径下的文件信息
	 * 
	 * @param ftpClient
	 * @return List 返回放着文件信息的list 每个文件信息是String[]的对象 String[0] 文件类型; String[1] 文件名; String[2]
	 *         文件大小;
	 * @throws IOException
	 */
	public static List doListFiles(FtpClient ftpClient) throws IOException {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();

		FTPFile[] ftpFileArr = ftpClt.listFiles();
		List fileInfoList = new ArrayList();

		for (int i = 0; i < ftpFileArr.length; i++) {
			String[] fileInfo = { String.valueOf(ftpFileArr[i].getType()),
					ftpFileArr[i].getName(), String.valueOf(ftpFileArr[i].getSize()) };

			fileInfoList.add(fileInfo);
		}
		return fileInfoList;
	}

	public static boolean isFileExist(FtpClient ftpClient, String fileName) throws Exception {

		List fileInfoList = doListFiles(ftpClient);
		Iterator itr = fileInfoList.iterator();

		while (itr.hasNext()) {
			String[] fileInfo = (String[]) (itr.next());
			// A case-sensitive, exact match on the name, in the current working directory only.
			if (fileName.equals(fileInfo[1])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在当前目录创建一个子目录
	 * 
	 * @param ftpClient
	 * @param newDir
	 * @return boolean true 是成功 false 是失败
	 * @throws IOException
	 */
	public static boolean doMakeDir(FtpClient ftpClient, String newDir)
			throws IOException {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		return ftpClt.makeDirectory(newDir);
	}

	/**
	 * 改变当前工作目录，以当前工作目录为根目录向下移动一级子目录
	 * 
	 * @param ftpClient
	 * @param dir
	 * @return void
	 * @throws IOException
	 */
	public static void doChangeDir(FtpClient ftpClient, String dir)
			throws IOException {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		// dir is appended straight after the stored path, so it is resolved against the root, not
		// against the current directory. Either the path must end with a separator or dir must
		// start with one.
		ftpClt.changeWorkingDirectory(General.getString(ftpClient
				.getPath())
				+ dir);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////FILE
	// IO
	/**
	 * 上传文件到ftp
	 * 
	 * @param ftpClient
	 * @param is
	 * @param ftpFileName
	 * @throws IOException
	 */
	public static void doUpload(FtpClient ftpClient, InputStream is,
			String ftpFileName) throws IOException {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		// 二进制模式传输
		ftpClt.setFileType(FTPClient.BINARY_FILE_TYPE);
		// 如果使用store的话会覆盖掉同名文件,append则不会覆盖
		if (!ftpClt.appendFile(ftpFileName, is)) {
			throw new IOException("Ftp Upload Failed:" + ftpClt.getReplyString());
		}
	}

	/**
	 * 从ftp下载文件到本地
	 * 
	 * @param ftpClient
	 * @param os
	 * @param ftpFileName
	 * @throws IOException
	 */
	public static void doDownload(FtpClient ftpClient, OutputStream os,
			String ftpFileName) throws IOException {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		// 二进制模式传输
		ftpClt.setFileType(FTPClient.BINARY_FILE_TYPE);
		// os is not closed here; the caller owns it.
		if (!ftpClt.retrieveFile(ftpFileName, os)) {
			throw new IOException("Ftp Download Failed:" + ftpClt.getReplyString());
		}
	}

	/**
	 * 从ftp中读取文件中的数据到输入流
	 * 
	 * @param ftpClient
	 * @param ftpFileName
	 * @return
	 * @throws IOException
	 */
	public static InputStream getInputStream(FtpClient ftpClient,
			String ftpFileName) throws IOException {
		final FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		// 二进制模式传输
		ftpClt.setFileType(FTPClient.BINARY_FILE_TYPE);
		// commons-net returns null when the data connection cannot be opened. The caller must
		// check for null and close the stream; closing it ends the transfer, so the client takes
		// the next command.
		InputStream is = ftpClt.retrieveFileStream(ftpFileName);
		if (is == null) {
			return null;
		}
		return new FilterInputStream(is) {
			public void close() throws IOException {
				super.close();
				if (!ftpClt.completePendingCommand()) {
					throw new IOException("Ftp Download Failed:" + ftpClt.getReplyString());
				}
			}
		};
	}

	/**
	 * 写输出流中的数据到ftp中，生成一个文件
	 * 
	 * @param ftpClient
	 * @param ftpFileName
	 * @return
	 * @throws IOException
	 */
	public static OutputStream getOutputStream(FtpClient ftpClient,
			String ftpFileName) throws IOException {
		final FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		// 二进制模式传输
		ftpClt.setFileType(FTPClient.BINARY_FILE_TYPE);
		// Opens in append mode, like doUpload, so an existing file grows rather than being
		// replaced. The stream may be null if the server refuses the transfer. Closing it ends
		// the transfer, so the client takes the next command.
		OutputStream os = ftpClt.appendFileStream(ftpFileName);
		if (os == null) {
			return null;
		}
		return new FilterOutputStream(os) {
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}
			public void close() throws IOException {
				super.close();
				if (!ftpClt.completePendingCommand()) {
					throw new IOException("Ftp Upload Failed:" + ftpClt.getReplyString());
				}
			}
		};
	}

	/**
	 * 删除当前路径下的指定文件
	 * 
	 * @param ftpClient
	 * @param ftpFileName
	 * @return
	 * @throws IOException
	 */
	public static boolean doDelete(FtpClient ftpClient, String ftpFileName)
			throws IOException {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		if (!ftpClt.deleteFile(ftpFileName))
			return false;
		return true;
	}

	/**
	 * 指定缓冲区大小
	 * 
	 * @param ftpClient
	 * @param bufferSize
	 * @return
	 */
	public static boolean setBufferSize(FtpClient ftpClient, int bufferSize) {
		FTPClient ftpClt = (FTPClient) ftpClient.getClient();
		// Always returns true; the flag does not report whether the size was applied.
		ftpClt.setBufferSize(bufferSize);
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////HELP
	// FUNCTION
	/**
	 * 以文件类型标志为参数，如果是文件则返回true，否则返回false
	 * 
	 * @param fileInfoFlag
	 * @return boolean
	 */
	public static boolean isFile(String fileInfoFlag) {
		return fileInfoFlag.equals(String.valueOf(FTPFile.FILE_TYPE));
	}

	public static boolean isDirectory(String fileInfoFlag) {
		return fileInfoFlag.equals(String.valueOf(FTPFile.DIRECTORY_TYPE));
	}

	/**
	 * 取得文件的后缀
	 * 
	 * @param fileName
	 * @return
	 */
	protected static String getExtendName(String fileName) {
		// Takes the text after the last dot: "a.tar.gz" gives "gz". A name with no dot is returned
		// whole.
		return fileName.substring(fileName.lastIndexOf(".") + 1, fileName
				.length());
	}

	/**
	 * 取得文件名
	 * 
	 * @param strFileName
	 * @return
	 */
	protected static String getFileName(String strFileName) {
		if (strFileName == null || strFileName.trim().equals(""))
			return "";

		strFileName = strFileName.trim();
		// Only backslash is treated as a separator: "C:\\dir\\a.txt" gives "a.txt", while
		// "dir/a.txt" is returned unchanged.
		int position = strFileName.lastIndexOf("\\");
		if (position == -1)
			return strFileName;
		else
			return strFileName.substring(position + 1, strFileName.length());
	}

	public static String getFtpFileName(String clientFileName,
			String fileNamePrefix) {
		// 文件名前缀_日期__实际文件名
		String ftpFileName = fileNamePrefix + "_" + General.getDate(new Date())
				+ FILE_SPLIT_FLAG + getFileName(clientFileName);
		return ftpFileName;
	}

}
