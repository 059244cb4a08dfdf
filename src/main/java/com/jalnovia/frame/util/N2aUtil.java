/*
 * Serves a browser-based file manager and batch converter. It lists files under a directory
 * filtered by name suffix, renders them as an HTML table of checkboxes and action links, runs an
 * external command over chosen files, and parses multipart form uploads into a table of fields and
 * files. The listing path runs getAllFiles through getFileInfo, which yields four-string rows,
 * into getConvertInfo. The conversion path runs doConvertFiles and doConvertFile into doExecCmd,
 * and hands the collected relative paths back to getConvertInfo for a plain list. Every suffix
 * test goes through isFileSuffix, so SUFFIX_NONE turns off filtering everywhere.
 */
package com.jalnovia.frame.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class N2aUtil
{
  //Request action name
  public static final String ACTION_RESTART_CONTEXT = "restartContext";
  /**
   * These action names are written into the generated links as the second argument of
   * doFileOperate; within this class only the view, download, rename and delete actions are
   * emitted.
   */
  public static final String ACTION_SEE_FILE = "seeFile";
  public static final String ACTION_DOWN_FILE = "downFile";
  public static final String ACTION_REN_FILE = "renFile";
  public static final String ACTION_DEL_FILE = "delFile";
  public static final String ACTION_PRJ_LOG = "prjLog";
  public static final String ACTION_SYS_LOG = "sysLog";
  public static final String ACTION_RELOAD_CD = "reloadCd";

  public static final String FLAG_ALLFILE = "allfile";
  public static final String FLAG_ALLFILE_IS = "allfile_is";
  public static final String FLAG_LATEST = "latest";
  public static final String FLAG_NAMED = "named";
  public static final String FLAG_LISTFILE = "listfile";
  public static final String FLAG_FILEARR = "fileArr";

  /**
   * DIRECTION_REVERSE makes the conversion command carry a -reverse argument; any other direction
   * value leaves it out.
   */
  public static final String DIRECTION_NORMAL = "normal";
  public static final String DIRECTION_REVERSE = "reverse";

  public static final String SUFFIX_DEF = "def";
  /**
   * SUFFIX_NONE makes isFileSuffix accept every name whatever its suffix.
   */
  public static final String SUFFIX_NONE = "none";

  /**
   * DEST_REPLACE converts a file in place through a backup copy; any other value writes the output
   * beside the input with destFileSuffix appended.
   */
  public static final String DEST_REPLACE = "replace";
  public static final String DEST_ADDTAIL = "addtail";

  /*
   * 可接受的文件。
   *
   */
  public static class MyFileFilter implements FileFilter
  {
     /**
      * Suffix tested by accept; with the no-argument constructor it stays null, and since no
      * string equals null the filter then rejects every entry until setAcptFileSuffix is called.
      */
     String acptFileSuffix = null;

     public MyFileFilter()
     {
     }

     public MyFileFilter(String fileSuffix)
     {
        setAcptFileSuffix(fileSuffix);
     }

     public void setAcptFileSuffix(String fileSuffix)
     {
        acptFileSuffix = fileSuffix;
     }

     /**
      * Directories are judged by name just like files, so a directory whose name ends in the
      * suffix passes, and with SUFFIX_NONE every entry passes.
      */
     public boolean accept(File curFile)
     {
        return isFileSuffix(curFile, acptFileSuffix);
     }
  }
  /*
   * 获取路径realPath下所有用fileSuffix作为后缀的文件.
   *
   */
  public static File[] getAllFiles(String realPath, String fileSuffix)
  {
     // Returns null, not an empty array, when the path is missing or names a plain file;
     // File.listFiles can also give null for a directory that cannot be read. Only direct children
     // are listed.
     File file = new File(realPath);
     if (file.exists() == false || file.isFile() == true) return null;
     File[] files = null;
     MyFileFilter mff = new MyFileFilter(fileSuffix);
     files = file.listFiles(mff);
     return files;
  }

  /**
   * Walks the whole tree; the result holds the matching files plus every directory reached,
   * because doListFile records each directory before descending into it.
   */
  public static File[] getAllFilesWithSubDir(String realPath, String fileSuffix)
  {
     File file = new File(realPath);
     if (file.exists() == false || file.isFile() == true) return null;
     ArrayList al = new ArrayList();
     MyFileFilter mff = new MyFileFilter(fileSuffix);
     doListFile(file, al, mff);
     // doListFile records its starting directory first, so removing it leaves only entries below
     // realPath.
     al.remove(file);
     File[] files = new File[al.size()];
     al.toArray(files);
     return files;
  }

  /**
   * Recursive pre-order walk that appends file to al before looking at its children.
   * Subdirectories are always entered whatever the filter says; the filter only decides which
   * plain files are kept. A directory that cannot be listed is still recorded but not descended
   * into.
   */
  public static void doListFile(File file, List al, FileFilter ff)
  {
     al.add(file);
     if (file.isFile()) return;
     if (file.isDirectory() == false) return;
     File[] files = file.listFiles();
     if (files == null) return;//不能读的目录
     for (int i = 0; i < files.length; i++)
        if (files[i].isDirectory() || ff.accept(files[i]))//子目录都进入
           doListFile(files[i], al, ff);
  }

  public static String getFileRelatePath(File file, String rootPath)
  {
     if (file == null) return null;
     String theStr = file.getAbsolutePath();
     // Cuts the first rootPath.length() characters off the absolute path, which assumes that path
     // begins with rootPath; for example "/data/a/b.txt" with root "/data" gives "/a/b.txt".
     int iPos = rootPath.length();
     theStr = theStr.substring(iPos);
     return theStr;
  }

  /**
   * Picks the newest entry by lastModified among the suffix-matching plain files; when two times
   * are equal, the one met first is kept.
   */
  public static File getLatestFile(String realPath, String fileSuffix)
  {
     File theFile = null;
     File curFile = null;
     File[] files = getAllFiles(realPath, fileSuffix);
     if (files != null && files.length > 0)
     {
        // Starts from the first listed entry, which may be a directory; it is only replaced by a
        // newer plain file, and the final suffix test below decides whether it is returned.
        theFile = files[0];
        for (int i = 0; i < files.length; i++)
        {
           curFile = files[i];
           if (curFile.isFile() == true && isFileSuffix(curFile, fileSuffix) == true)
           {
              if (curFile.lastModified() > theFile.lastModified())
                 theFile = curFile;
           }
        }
     }
     if (theFile != null && isFileSuffix(theFile, fileSuffix) == true)
        return theFile;
     else
        return null;
  }

  /**
   * Compares the last segment produced by splitting the name at '.' against fileSuffix, ignoring
   * case, so a last segment of PROPERTIES matches "properties". SUFFIX_NONE matches anything, and
   * a null suffix matches nothing.
   */
  public static boolean isFileSuffix(File file, String fileSuffix)
  {
     boolean sameSuffix = false;
     String fileName = file.getName();
     String[] fileNameSegs = General.getStrArr(fileName, ".");
     if (fileNameSegs[fileNameSegs.length - 1].equalsIgnoreCase(fileSuffix) == true)
        sameSuffix = true;
     else if (SUFFIX_NONE.equals(fileSuffix)==true)
        sameSuffix = true;
     return sameSuffix;
  }
  /*
   * 执行命令strCmd
   *
   */
  public static void doExecCmd(String strCmd, StringBuffer sb)
     throws Exception
  {
     //双引号括起的部分是一个参数(不含引号)，其余按空白分开
     List cmdList = new ArrayList();
     // Splits strCmd into arguments without a shell. A double-quoted run becomes one argument
     // without its quotes, and other text splits at whitespace. For example, tool -reverse "a
     // b.txt.n2a" "a b.txt" yields tool, -reverse, a b.txt.n2a and a b.txt. Extra spaces between
     // tokens are harmless, and there is no way to put a double quote inside an argument.
     Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(strCmd);
     while (matcher.find())
        cmdList.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
     //错误输出并入标准输出一起读出，命令不会因错误输出写满而停住
     Process cmd = new ProcessBuilder((String[])cmdList.toArray(new String[cmdList.size()])).redirectErrorStream(true).start();
     String strLine = null;
     // Standard error is merged into standard output, so this one reader drains everything;
     // reading to end of stream before waitFor keeps the process from stalling on a full pipe.
     BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(cmd.getInputStream()), 4096);
     // The output is framed between an "Excute:" header and a closing marker, so several commands
     // appended to the same buffer stay separable.
     sb.append(new StringBuffer("Excute:").append(strCmd).append("\n-------------------------------------------------------------------------------------------{{{\n").toString());
     while ((strLine = bufferedReader.readLine()) != null)
     {
        if (sb != null)
           sb.append(new StringBuffer(String.valueOf(strLine)).append("\n").toString());
     }
     sb.append("}}}-------------------------------------------------------------------------------------------\n");
     bufferedReader.close();
     try
     {
        // Runs only after the output is fully read; the exit code is not checked, and an
        // interruption is printed rather than thrown.
        cmd.waitFor();
     }
     catch (Exception e)
     {
        e.printStackTrace();
     }
  }
  /*
   * 转换文件
   *
   */
  public static void doConvertFile(String exeCmd, File theFile, String direction, String destFlag,
     String destFileSuffix, StringBuffer sbMsg, StringBuffer sbLog)
     throws Exception
  {
     String theFilePath = theFile.getAbsolutePath();

     String strCmd = null;

     if (destFlag.equals(DEST_REPLACE) == true)
     {
        boolean renamed = false;
        // In replace mode the original is first moved to the same path plus ".n2a", and the
        // command then reads that copy and writes a fresh file at the original path. The rename
        // result is only logged; the command runs whether or not the rename succeeded.
        File renameFile = new File(new StringBuffer(String.valueOf(theFilePath)).append(".n2a").toString());
        renamed = theFile.renameTo(renameFile);
        sbLog.append(new StringBuffer("### rename success ? '").append(renamed).append("'.\n").toString());
        // The command has the form exeCmd [-reverse] "<path>.n2a" "<path>"; the quotes keep paths
        // with spaces as single arguments when doExecCmd splits the command.
        strCmd = new StringBuffer(String.valueOf(exeCmd)).append(" ").append(direction.equals(DIRECTION_REVERSE) ? " -reverse " : "").append("\"").append(theFilePath).append(".n2a\" \"").append(theFilePath).append("\"").toString();
        sbLog.append(new StringBuffer("### strCmd is '").append(strCmd).append("'. \n").toString());
        // Afterwards, the backup is deleted when the new file has content or the backup was itself
        // empty. Otherwise the empty output is removed and the backup renamed back, so a 120-byte
        // original that produced 0 bytes is restored.
        doExecCmd(strCmd, sbMsg);
        //没有转换出内容时恢复原文件
        if (theFile.length() > 0 || renameFile.length() == 0)
           renamed = renameFile.delete();
        else
        {
           theFile.delete();
           renamed = renameFile.renameTo(theFile);
        }
     }
     else
     {
        // Non-replace mode leaves the input untouched and writes to the path with "." plus
        // destFileSuffix appended, for example a.txt with suffix bak becomes a.txt.bak.
        strCmd = new StringBuffer(String.valueOf(exeCmd)).append(" ").append(direction.equals(DIRECTION_REVERSE) ? " -reverse " : "").append("\"").append(theFilePath).append("\" \"").append(theFilePath).append(".").append(destFileSuffix).append("\"").toString();
        sbLog.append(new StringBuffer("### strCmd is '").append(strCmd).append("'. \n").toString());
        doExecCmd(strCmd, sbMsg);
     }
  }
  /*
   * 转换文件
   *
   */
  public static void doConvertFiles(String exeCmd, String dirPath, File[] files, List inList,
     String fileSuffix, String direction, String destFlag, String destFileSuffix,
     StringBuffer sbMsg, StringBuffer sbLog)
     throws Exception
  {
     // Runs doConvertFile for each plain file with a matching suffix, in array order, then appends
     // that file's path relative to dirPath to inList, which getConvertInfo later renders as a
     // list. An exception from one conversion stops the loop, leaving the earlier files converted
     // and listed.
     if (files == null || files.length <= 0) return;
     File theFile = null;
     for (int i = 0; i < files.length; i++)
     {
        theFile = files[i];
        if (theFile.isFile() == false || isFileSuffix(theFile, fileSuffix) == false) continue;
        doConvertFile(exeCmd, theFile, direction, destFlag, destFileSuffix, sbMsg, sbLog);
        inList.add(getFileRelatePath(theFile, dirPath));
     }
  }
  /*
   * 获取文件信息。
   *
   */
  public static List getFileInfo(String filePath, String fileSuffix)
  {
     // Returns null for a missing path, a plain file or an empty directory. Each row is a
     // String[4]: the name, the size in bytes or blank padding, " <DIR> " or blank padding, and
     // the modification time as formatted by General.getDateAndTime.
     File[] files = getAllFiles(filePath, fileSuffix);
     if (files == null || (files != null && files.length == 0)) return null;

     // Ranks any directory above any non-directory and treats entries of the same kind as equal,
     // so it only groups the two kinds and leaves ordering within a group to nameComparator.
     Comparator dirFirstComparator = new Comparator(){
         public int compare(Object o1, Object o2){
            File fa = (File)o1;
            File fb = (File)o2;
            if (fa.isDirectory() == true && fb.isDirectory() == true)
               return 0;
            else if (fa.isDirectory() == true)
               return 1;
            else if (fb.isDirectory() == true)
               return -1;
            else
               return 0;
         }
     };
     // Case-insensitive name order, by comparing lower-cased names.
     Comparator nameComparator = new Comparator(){
         public int compare(Object o1, Object o2){
            File fa = (File)o1;
            File fb = (File)o2;
            String faName = fa.getName().toLowerCase();
            String fbName = fb.getName().toLowerCase();
            return faName.compareTo(fbName);
         }
     };
     SortUtil.sortBy(files, null, dirFirstComparator, false);

     // Split point between the two groups; each side is then name-sorted on its own, so the
     // grouping by kind is kept.
     int iSeporPos = getSeporPos(files);

     SortUtil.partSortBy(files, null, nameComparator, 0, iSeporPos - 1, 1.0);
     SortUtil.partSortBy(files, null, nameComparator, iSeporPos, files.length - 1, 1.0);

     if (files != null && files.length > 0)
     {
        String[] strArr = null;
        List inList = new ArrayList();
        strArr = new String[4];
        for (int i = 0; i < files.length; i++)
        {
           strArr = new String[4];
           strArr[3] = General.getDateAndTime(new Date(files[i].lastModified()));
           // The exact " <DIR> " string in column 2 is what getConvertInfo tests to choose the
           // directory layout, so the two literals must stay identical.
           if (files[i].isFile() == true)
           {
              strArr[1] = String.valueOf(files[i].length());
              strArr[2] = "       ";
           }
           else
           {
              strArr[1] = "          ";
              strArr[2] = " <DIR> ";
           }
           strArr[0] = files[i].getName();
           inList.add(strArr);
        }
        return inList;
     }
     else
        return null;
  }

  /**
   * Returns the index of the first non-directory when the array starts with a directory, and
   * files.length otherwise, including when every entry is a directory. Null gives -1. The array
   * must not be empty because files[0] is read; getFileInfo returns early in that case.
   */
  public static int getSeporPos(File[] files)
  {
     if (files == null) return -1;
     boolean isDirFirst = files[0].isDirectory();
     for (int i = 0; i < files.length; i++)
     {
        if (isDirFirst == true && files[i].isDirectory() == false) return i;
     }
     return files.length;
  }
  /*
   * 获取文件信息，生成HTML代码。
   *
   */
  public static String getConvertInfo(List inList)
  {
     // Accepts two shapes of list, told apart by the first element only. String[] rows from
     // getFileInfo become an HTML table; anything else is treated as names and joined into an
     // escaped list with line breaks. A null or empty list yields a fixed "Nothing to Convert"
     // line.
     if (inList == null || inList.size() <= 0) return "&nbsp;&nbsp;&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbspNothing to Convert";
     Object obj = inList.get(0);

     if (obj instanceof String[])
     {
        int spaceNum = 10;
        String[] strArr = null;
        StringBuffer sb = new StringBuffer();
        // The header row holds a select-all checkbox wired to doCheckAll and a ".." link calling
        // doUpperFolder. These script functions and the convertForm form are referred to by name
        // only.
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("<table width='100%' border=0 cellpadding=0 cellspacing=0>\n").toString());
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("  <tr onmouseover='this.bgColor=\"lightblue\";' onmouseout='this.bgColor=\"\"'>\n").toString());

        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center>\n").toString());
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <input type='checkbox' name='checkAll' value='' onclick='doCheckAll(this, convertForm, \"fileNames\")'>\n").toString());
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left colspan='8'>\n").toString());
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='return doUpperFolder();'><b><big> . . </big></b></a>\n").toString());
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("  </tr>\n").toString());
        for (int i = 0; i < inList.size(); i++)
        {
           sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("  <tr onmouseover='this.bgColor=\"lightblue\";' onmouseout='this.bgColor=\"\"'>\n").toString());
           strArr = (String[])inList.get(i);
           // the name in an attribute, and in a script string inside an attribute
           String attrName = General.getStrForXml(strArr[0].trim());
           // Script quoting is applied before XML escaping because the browser first decodes the
           // attribute and only then runs the script string, so the two escapes are undone in that
           // order.
           String jsName = General.getStrForXml(PageUtil.getStrForQuote(strArr[0].trim()));
           // Plain files get view, download, rename and delete links through doFileOperate with
           // the matching ACTION_ name. Their checkbox passes true as the last doCheckChange
           // argument, where directories pass false.
           if (strArr[2].equals(" <DIR> ") == false)
           {
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width='5%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <input type='checkbox' name='fileNames' value='").append(attrName).append("' onclick='doCheckChange(this, convertForm, \"fileNames\",\"checkAll\", true)'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left width='30%'>\n").toString());
              // Visible cell text is escaped with General.getStrForHtml, separately from the
              // attribute and script forms built above.
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[0])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=right width='10%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[1])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left width='7%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[2])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left width='20%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[3])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\" >\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='doFileOperate(\"").append(jsName).append("\",\"").append(ACTION_SEE_FILE).append("\")'>view</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\">\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='doFileOperate(\"").append(jsName).append("\",\"").append(ACTION_DOWN_FILE).append("\")'>down</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\">\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='doFileOperate(\"").append(jsName).append("\",\"").append(ACTION_REN_FILE).append("\")'>rename</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\">\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='doFileOperate(\"").append(jsName).append("\",\"").append(ACTION_DEL_FILE).append("\")'>delete</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
           }
           else
           {
              // Directory rows link both the name and "view" to doEnterDir, show "down" as plain
              // text with no link, and keep the rename and delete links.
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width='5%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <input type='checkbox' name='fileNames' value='").append(attrName).append("' onclick='doCheckChange(this, convertForm, \"fileNames\",\"checkAll\", false)'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left width='30%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='return doEnterDir(\"").append(jsName).append("\")'>").append(General.getStrForHtml(strArr[0])).append("</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=right width='10%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[1])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left width='7%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[2])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=left width='20%'>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      ").append(General.getStrForHtml(strArr[3])).append("\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\" >\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='return doEnterDir(\"").append(jsName).append("\")'>view</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\">\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      down\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\">\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='doFileOperate(\"").append(jsName).append("\",\"").append(ACTION_REN_FILE).append("\")'>rename</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());

              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    <td align=center width=\"7%\">\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("      <a href='javascript:void(0)' onclick='doFileOperate(\"").append(jsName).append("\",\"").append(ACTION_DEL_FILE).append("\")'>delete</a>\n").toString());
              sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("    </td>\n").toString());
           }

           sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("  </tr>\n").toString());
        }
        sb.append(new StringBuffer(String.valueOf(General.getStrSpace(spaceNum))).append("</table>\n").toString());
        return sb.toString();
     }
     else
     {
        // The list is turned into strings with General.getStrArr, and each entry is HTML-escaped
        // before being joined with a br plus indentation.
        String[] names = General.getStrArr(inList);
        for (int i = 0; i < names.length; i++)
           names[i] = General.getStrForHtml(names[i]);
        return new StringBuffer("&nbsp;&nbsp;&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;\n    ").append(General.getStrJoin(names, new StringBuffer("<br>&nbsp;&nbsp;&nbsp;&nbsp&nbsp;&nbsp;&nbsp;&nbsp;\n    ").toString())).append("\n<br>").toString();
     }
  }
  /*
   * 在request里的特殊的form中获取文件路径。
   * 其中filePath是 path 域隐藏框名。inputName是文件输入域名。
   *
   */
  public static String getFilePathFromSpecialForm(HttpServletRequest request, String rootPath, String inputName)
     throws Exception
  {
     String filePath = null;
     String fileName = null;
     // Requires a non-empty filePath request parameter. A '/' is appended when it is missing, so
     // directory "docs" and name "a.txt" join as "docs/a.txt" before being mapped through
     // getRealPath.
     filePath = request.getParameter("filePath");
     if (filePath.charAt(filePath.length() - 1) != '/')
        filePath = new StringBuffer(String.valueOf(filePath)).append("/").toString();
     fileName = request.getParameter(inputName);
     filePath = getRealPath(request, rootPath, new StringBuffer(String.valueOf(filePath)).append(fileName).toString());
     return filePath;
  }
  /*
   * 在request里获取文件真实路径（相对于Context的路径转换为相对于服务器的路径）。
   *
   */
  public static String getRealPath(HttpServletRequest request, String rootPath, String relPath)
     throws Exception
  {
     // With no rootPath the servlet context maps the path. Otherwise slashes become the platform
     // separator and relPath is appended to rootPath with no separator added, so "D:\site" and
     // "/docs/a.txt" give "D:\site\docs\a.txt" on Windows.
     if (rootPath == null)
        return request.getSession().getServletContext().getRealPath(relPath);
     else
     {
        relPath = relPath.replace('/', File.separatorChar);
        return new StringBuffer(String.valueOf(rootPath)).append(relPath).toString();
     }
  }

  /**
   * One parsed multipart part. name is the form field and clientFileName the name the browser
   * sent. The data is carried by file when saved to disk, or by fileContents when held in memory.
   */
  public static class FileInfo
  {
     public String name = null;
     public String clientFileName = null;
     public String fileContentType = null;
     public File file = null;
     private byte[] fileContents = null;

     public StringBuffer sb = new StringBuffer (100);

     /**
      * Copies the array, so later changes to the caller's buffer do not reach fileContents.
      */
     public void setFileContents(byte[] byteArray)
     {
        fileContents = new byte[byteArray.length];
        System.arraycopy(byteArray, 0, fileContents, 0, byteArray.length);
     }
  }

  /**
   * Streams a multipart/form-data body line by line. It keeps one reusable one-megabyte constant
   * for sizing its buffers.
   */
  public static class HttpMultiPartParser
  {
     // One megabyte
     private final int ONE_MB = 1024 * 1024 * 1;

     /**
      * Returns a Hashtable from field name to either its String value or a FileInfo; a repeated
      * name keeps only the last part. Files go under saveInDir when it is non-blank, otherwise
      * into memory. Parsing returns what it has when the stream ends, and a malformed header
      * throws IllegalArgumentException.
      */
     public Map processData(ServletInputStream is, String boundary, String saveInDir)
        throws IllegalArgumentException,
        IOException
     {
        // error checking
        if (is == null)
           throw new IllegalArgumentException("InputStream");
        if (boundary == null || boundary.trim().length() < 1)
           throw new IllegalArgumentException("boundary");

        // Part delimiters in the body are the header's boundary preceded by "--"; the closing
        // delimiter adds a trailing "--" and so also starts with this string.
        boundary = new StringBuffer("--").append(boundary).toString();

        // content disposition information from field
        StringTokenizer stLine = null, stFields = null;
        // object used to store info about the uploaded file
        FileInfo fileInfo = null;
        // object that holds name - value of the parameters passed from
        // client browsers ( both plain parameters and files )
        Hashtable dataTable = new Hashtable(5);
        // input data from the stream
        String line = null, field = null, paramName = null;
        // set saveFiles to true to save the files to disk
        boolean saveFiles = (saveInDir != null && saveInDir.trim().length() > 0);
        // is the input data a file ?
        boolean isFile = false;

        if (saveFiles)
        {
           // create the storage directory if not already done
           File f = new File(saveInDir);
           // Creates the directory and any missing parents; the boolean result is not checked.
           f.mkdirs();
        }

        // read the first line => should be the boundary string
        line = getLine(is);

        if (line == null || !line.startsWith(boundary))
        {
           throw new IOException("Not Found; boundary = " + boundary + ", line = " + line);
        }

        // Upload
        while (line != null)
        {

           // check for end of stream
           if (line == null || !line.startsWith(boundary))
           {
              return dataTable;
           }
           // read line which holds information about the parameter passed
           // from the client browser
           line = getLine(is);
           if (line == null)
              return dataTable;
           // A header such as Content-Disposition: form-data; name="upload"; filename="a.txt"
           // splits at ';' and line ends into the disposition token, the name token and the
           // optional filename token.
           stLine = new StringTokenizer(line, ";\r\n");
           // this is data passed normally ...
           if (stLine.countTokens() < 2)
              throw new IllegalArgumentException("Error Happened!");

           line = stLine.nextToken().toLowerCase();
           if (line.indexOf("form-data") < 0)
           {
              throw new IllegalArgumentException("Error Happened!");
           }
           // Splitting ' name="upload"' at '=' and '"' gives " name" and "upload"; the second
           // token is taken as the field name.
           stFields = new StringTokenizer(stLine.nextToken(), "=\"");
           if (stFields.countTokens() < 2)
           {
              throw new IllegalArgumentException("Error Happened!");
           }
           // create the object that holds information about the uploaded
           // files
           fileInfo = new FileInfo();
           // parse the current line
           stFields.nextToken(); // the word name
           paramName = stFields.nextToken(); // name of the parameter
           isFile = false;
           // A third token is expected to be filename=...; a third token with another key is
           // ignored, and the part is then read as a plain field.
           if (stLine.hasMoreTokens())
           {
              field = stLine.nextToken();
              stFields = new StringTokenizer(field, "=\"");
              if (stFields.countTokens() > 1)
              {
                 if (stFields.nextToken().trim().equalsIgnoreCase("filename"))
                 {
                    // in this case an uploaded file has been selected
                    // this means that you have to save the file to the
                    // the specified directory
                    fileInfo.name = paramName;
                    String value = stFields.nextToken();
                    // StringTokenizer never yields empty tokens, so filename="" reaches the else
                    // branch below; this test catches a value made only of whitespace.
                    if (value == null || value.trim().length() <= 0)
                    {
                       // empty filename so just discard data
                       // read 4 lines from the input stream and then get on
                       line = getLine(is);
                       line = getLine(is);
                       line = getLine(is);
                       line = getLine(is);
                       continue;
                    }
                    else
                    {
                       fileInfo.clientFileName = value;
                       isFile = true;
                    }
                 }
              }
              else
              {
                 // A filename token that splits into a single piece, as with filename="", marks an
                 // empty file field and is skipped the same way.
                 if (field.toLowerCase().indexOf("filename") >= 0)
                 {
                    // empty filename so just discard data
                    // read 4 lines from the input stream and then get on
                    line = getLine(is);
                    line = getLine(is);
                    line = getLine(is);
                    line = getLine(is);
                    continue;
                 }
              }
           }
           // format of input stream for a normal parameter is
           // -----------------------------1e0350c0292
           // Content-Disposition: form-data; name="<parameter_name>"
           // <blank>
           // <parameter data>
           // -----------------------------1e0350c0292 [--]
           // for a file it is: -------------1e0350c0292
           // Content-Disposition: form-data; name="<parameter_name>";
           // filename="C:\something.doc"
           // Content-Type: application/msword
           // <blank>
           // <parameter data>
           // -----------------------------1e0350c0292 [--]
           // read the next blank line
           boolean skipBlankLine = true;
           // the Content-Type header is only set if this field is a file
           if (isFile)
           {
              // read the next line => the Content-Type: line
              line = getLine(is);
              if (line == null)
                 return dataTable;
              // A blank line here means there was no Content-Type header; that blank line already
              // ended the headers, so it is not read again below.
              if (line.trim().length() < 1)
              { // the uploaded file is NULL
                 skipBlankLine = false;
              }
              else
              {
                 // Splitting at ':' and space takes the second token as the type, so
                 // "Content-Type: image/png" gives image/png.
                 stLine = new StringTokenizer(line, ": ");
                 if (stLine.countTokens() < 2)
                 {
                    throw new IllegalArgumentException("Error happened!");
                 }
                 stLine.nextToken(); // skip the Content-Type string
                 fileInfo.fileContentType = stLine.nextToken();
               }
           }
           if (skipBlankLine)
           {
              // Consumes the blank line that ends the part headers.
              line = getLine(is);
              if (line == null)
                 return dataTable;
           }
           if (!isFile)
           {
              // this field is not FILE parameter so read the parameter
              // data up to the boundary (the data may hold line breaks)
              ByteArrayOutputStream value = new ByteArrayOutputStream();
              byte[] buffer = new byte[1024];
              // Reads raw lines into bytes so the value keeps its own line breaks, stopping at the
              // first line that starts with the boundary.
              int read = is.readLine(buffer, 0, buffer.length);
              while (read != -1 && !compareBoundary(boundary, buffer))
              {
                 value.write(buffer, 0, read);
                 read = is.readLine(buffer, 0, buffer.length);
              }
              // Reaching end of stream before a boundary drops this field. Otherwise the value
              // minus its final CRLF is stored, so abc\r\n before the boundary gives abc.
              if (read == -1)
                 return dataTable;
              // the CRLF before the boundary belongs to the boundary
              line = new String(value.toByteArray(), 0, value.size() - 2);
              // add parameter data to the hashtable
              dataTable.put(paramName, line);
              // A "dir" field moves saveInDir for the file parts that follow it, so it must come
              // before them in the form. A relative value resolves under the current saveInDir,
              // and the normalized result must still lie under it. With saveInDir /up, "img" gives
              // /up/img, while "../etc" or "/etc" throws.
              if (saveFiles && paramName.equals("dir"))
              {
                 // dir has to stay inside the directory the caller gave
                 File dir = new File(line).isAbsolute() ? new File(line) : new File(saveInDir, line);
                 if (!dir.getAbsoluteFile().toPath().normalize().startsWith(
                    new File(saveInDir).getAbsoluteFile().toPath().normalize()))
                    throw new IllegalArgumentException("dir: " + line);
                 saveInDir = dir.getPath();
                 System.out.println(line);
              }
              // the boundary marker
              line = new String(buffer, 0, read);
              // The delimiter line just read is kept in line, so the next pass checks it like the
              // first boundary.
              continue;
           }
           // this is file data so you have to read it in a byte array
           OutputStream os = null;
           try
           {
              String path = null;
              // Files are written to the path from getFileName, which drops any client-side
              // directories, or are collected in a ByteArrayOutputStream that starts at one
              // megabyte.
              if (saveFiles)
                 os = new FileOutputStream(path = getFileName(saveInDir, fileInfo.clientFileName));
              else
                 os = new ByteArrayOutputStream(ONE_MB);
              // the size of the buffer determines the maximum number of
              // bytes that can be read from the stream in one operation
              // the ServletInputStream object does buffering internally
              boolean readingContent = true;

              // Two 2 MB buffers hold the previous and current lines. A line is written only once
              // the next one proves not to be a boundary, which lets the CRLF before the boundary
              // be cut from the last line. A line longer than a buffer arrives in chunks and is
              // written unchanged.
              byte[] previousLine = new byte[2 * ONE_MB];
              byte[] temp = null;
              byte[] currentLine = new byte[2 * ONE_MB];
              int previousRead, currentRead;
              previousRead = is.readLine(previousLine, 0, previousLine.length);
              // End of stream right after the headers breaks out of the outer loop; the finally
              // block closes the stream, and this part is not added to the table.
              if (previousRead == -1)
              {
                 // end of stream??
                 line = null;
                 break;
              }
              while (readingContent)
              {
                 currentRead = is.readLine(currentLine, 0, currentLine.length);
                 if (currentRead == -1)
                 {
                    // end of stream??
                    line = null;
                    // End of stream inside the file data still keeps what was written and records
                    // the part; the outer loop then ends because line is null.
                    break;
                 }
                 else if (compareBoundary(boundary, currentLine))
                 {
                    // boundary encountered
                    // so write the previous line, without the CRLF that belongs to the boundary
                    os.write(previousLine, 0, previousRead - 2);
                    os.flush();
                    line = new String(currentLine, 0, currentRead);
                    break;
                 }
                 else
                 {

                    // write the previous line to the file and intialize the
                    // current line to previous line for the next iteration
                    // the value of currentLine is garbage
                    os.write(previousLine, 0, previousRead);
                    os.flush();
                    // Swapping the two arrays reuses them instead of allocating a new buffer per
                    // line.
                    temp = currentLine;
                    currentLine = previousLine;
                    previousLine = temp;
                    previousRead = currentRead;
                 }
              }
              os.close();
              temp = null;
              previousLine = null;
              currentLine = null;

              // In memory mode the collected bytes are copied into FileInfo. On disk only the path
              // is kept, and os is set to null so the finally block does not close it a second
              // time.
              if (!saveFiles)
              {
                 ByteArrayOutputStream baos = (ByteArrayOutputStream)os;
                 fileInfo.setFileContents(baos.toByteArray());
              }
              else
              {
                 fileInfo.file = new File(path);
                 os = null;
              }
              dataTable.put(paramName, fileInfo);
           }
           catch (IOException e)
           {
              // exception reading the file is passed on to the caller
              throw e;
           }
           finally
           {
              if (os != null)
                 os.close();
           }
        }
        return dataTable;
     }
     /**
      * Matches when the buffer begins with the boundary's characters, each cast to a byte. Since
      * it is a prefix test, the closing "--" form also matches.
      */
     private boolean compareBoundary(String boundary, byte ba[])
     {
        if (boundary == null || ba == null)
           return false;
        for (int i = 0; i < boundary.length(); i++)
          if ((byte)boundary.charAt(i) != ba[i])
             return false;
        return true;
     }
     /**
      * Reads one line of at most 1024 bytes and removes the newline together with the character
      * before it, so "Content-Type: text/plain\r\n" becomes "Content-Type: text/plain". A chunk
      * with no newline is returned unchanged, and null means end of stream.
      */
     private synchronized String getLine(ServletInputStream sis)
        throws IOException
     {
        byte[] buffer = new byte[1024];
        int read = sis.readLine(buffer, 0, buffer.length);

        String line = null;
        if (read != -1)
        {
           line = new String(buffer, 0, read);
           int index;
           if ((index = line.indexOf('\n')) >= 0)
              line = line.substring(0, index - 1);
        }
        buffer = null;
        return line;
     }
     /**
      * Keeps only the last segment of the client name, cutting at both '/' and '\\', so
      * "C:\docs\a.txt" becomes "a.txt". It then joins that segment to dir and turns every
      * separator into the platform one. A null dir or name throws IllegalArgumentException.
      */
     public String getFileName(String dir, String fileName)
        throws IllegalArgumentException
     {
        String path = null;

        if (dir != null && fileName != null)
        {
           // Some browsers like the IE sends the full path of the
           // file on the clients machine
           // the code below parses the filename from the full path

           int index = fileName.lastIndexOf('/'); // check for unix like name
           String name = null;
           if (index >= 0)
              name = fileName.substring(index + 1);
           else
              name = fileName;

           index = name.lastIndexOf('\\'); // check for windows like
           // name
           if (index >= 0)
              fileName = name.substring(index + 1);
           else
              fileName = name;
           // concat the file's name to the directory. the resultant path
           // is the absolute path to the file
           path = new StringBuffer(String.valueOf(dir)).append(File.separator).append(fileName).toString();
           return File.separatorChar == '/' ? path.replace('\\', File.separatorChar) : path.replace('/', File.separatorChar);
        }
        else
           throw new IllegalArgumentException("The file or path does not exist.!");
     }
  }
  /*
   * jdk安装的bin目录的路径
   */
  public static String getJdkBinPath(String defaultPath)
  {
     // Returns defaultPath when it exists. Otherwise, when java.home ends in "jre", it returns
     // "<java.home>/../bin", so /opt/jdk/jre gives /opt/jdk/jre/../bin. In any other case it
     // returns null.
     File file = new File(defaultPath);
     String jdkBinPath = null;
     if (file.exists() == true)
     {
        jdkBinPath = defaultPath;
     }
     else
     {
        String javaPath = (String)System.getProperties().get("java.home");
        if (javaPath.endsWith("jre") == true)
        {
           jdkBinPath = new StringBuffer(String.valueOf(javaPath)).append("/../bin").toString();
        }
     }
     return jdkBinPath;
  }
}
