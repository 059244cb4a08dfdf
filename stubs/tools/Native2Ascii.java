package tools;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 替身(stand-in): JDK 9起不再带native2ascii，N2aUtil的转换要执行的正是这个命令。
 * 用法: java stubs/tools/Native2Ascii.java [-encoding NAME] [-reverse] IN OUT
 * 把IN中每个非ASCII字符写成\\uXXXX到OUT；-reverse时把\\uXXXX还原成字符。文本一侧的编码缺省为UTF-8。
 */
public class Native2Ascii {

	public static void main(String[] args) throws IOException {
		String encoding = "UTF-8";
		boolean reverse = false;
		String[] files = new String[2];
		int fileCount = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-encoding") && i + 1 < args.length) {
				encoding = args[++i];
			} else if (args[i].equals("-reverse")) {
				reverse = true;
			} else if (fileCount < 2) {
				files[fileCount++] = args[i];
			}
		}
		// Both files are required here, and a missing one exits with status 2, unlike the JDK
		// native2ascii, which reads standard input or writes standard output when a file is
		// omitted.
		if (fileCount < 2) {
			System.err.println("usage: Native2Ascii [-encoding NAME] [-reverse] IN OUT");
			System.exit(2);
		}
		Charset textCs = Charset.forName(encoding);
		Charset asciiCs = Charset.forName("ISO-8859-1");
		String in = new String(Files.readAllBytes(Paths.get(files[0])), reverse ? asciiCs : textCs);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			char ch = in.charAt(i);
			if (reverse && ch == '\\' && i + 1 < in.length() && in.charAt(i + 1) == 'u' && isHex(in, i + 2)) {
				sb.append((char) Integer.parseInt(in.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (!reverse && ch > 0x7f) {
				String hex = Integer.toHexString(ch);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			} else {
				sb.append(ch);
			}
		}
		Files.write(Paths.get(files[1]), sb.toString().getBytes(reverse ? textCs : asciiCs));
	}

	private static boolean isHex(String str, int bgn) {
		if (bgn + 4 > str.length())
			return false;
		for (int i = bgn; i < bgn + 4; i++) {
			if (Character.digit(str.charAt(i), 16) < 0)
				return false;
		}
		return true;
	}
}
