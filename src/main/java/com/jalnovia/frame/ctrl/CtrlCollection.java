/*
 * Keeps one shared registry that maps module locators, the dotted form of a request's servlet
 * path, to CtrlDesc entries naming a controller class, an optional form class and forward targets.
 * Entries come from configuration properties through addCtrlProp or, on first lookup, from
 * getCtrlDesc, which picks the longest registered web path prefix and builds class names from the
 * rest of the module. addCtrlProp, doClear and getCtrlDesc are synchronized; doAddPathPrefix and
 * getInstance are not.
 */
package com.jalnovia.frame.ctrl;

import com.jalnovia.frame.util.General;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Title:控制器信息集合类, 单例模式
 * <p>Description: <p/> <p/> CtrlCollection类用来将所有Ctrl信息进行集中管理，保证Ctrl中Form、Ctrl
 * 以及跳转信息关联方便获取，通过URI即可获得相关联信息
 */
public class CtrlCollection {

    /**
     * 存放业务信息
     */
    private Map ctrlMap = null;
    /**
     * Maps a web path prefix in dotted form, without its first character, to the package prefix
     * used when controller class names are derived.
     */
    private Map pathMap = null;

    private static CtrlCollection instance = null;

    public static CtrlCollection getInstance() {
        if (instance == null) {
            instance = new CtrlCollection();
        }
        return instance;
    }

    private CtrlCollection() {
        ctrlMap = new HashMap();
        pathMap = new HashMap();
    }

    /**
     * 缓存地址前缀，用于取得对应处理类信息
     * 
     * @param webPrePath
     * @param classPrePath
     */
    void doAddPathPrefix(String webPrePath, String classPrePath) {
        // (1)去掉Web路径开头的/
        // (2)将路径中的/转换成.
        if (webPrePath == null || webPrePath.trim().length() <= 0) {
            return;
        }
        // Drops the first character and turns slashes into dots, so "/sys/acc" is stored as
        // "sys.acc" and "/" becomes the empty key, which getPathInfoArr matches against every
        // module.
        webPrePath = webPrePath.substring(1).replace('/', '.');
        pathMap.put(webPrePath, classPrePath);
    }

    /**
     * 增加控制器属性，来自初始化参数
     * 
     * @param propName String
     * @param propVal String
     */
    public synchronized void addCtrlProp(String propName, String propVal) {
        // (1) 获得参数名称的数组
        String[] nameInfoArr = getNameInfoArr(propName);
        if (nameInfoArr == null || nameInfoArr.length != 2) {
            return;
        }
        // (2) 缓存对应的控制器对象
        CtrlDesc cd = (CtrlDesc) this.ctrlMap.get(nameInfoArr[0]);
        if (cd == null) {
            cd = new CtrlDesc();
            this.ctrlMap.put(nameInfoArr[0], cd);
        }
        if (nameInfoArr[1].equals("ctrl")) {
            cd.setCtrl(propVal);
        } else if (nameInfoArr[1].equals("form")) {
            cd.setForm(propVal);
        } else if (nameInfoArr[1].startsWith("fwd.")) {
            String[] strArr = General.getStrArr(nameInfoArr[1], ".");
            cd.getFwdMap().put(strArr[1], propVal);
        }
    }

    /**
     * 清空Map
     */
    public synchronized void doClear() {
        ctrlMap.clear();
    }

    /**
     * 解析配置参数，得到模块定位和参数名称
     * 
     * @param propName String
     * @return String[]
     */
    protected String[] getNameInfoArr(String propName) {
        // Drops the last character, such as a closing bracket, and passes the rest to
        // General.getStrArr with "[" as separator; addCtrlProp uses the result only when it has
        // exactly two entries, the module and the property key.
        return General.getStrArr(propName.substring(0, propName.length() - 1), "[");
    }

    /**
     * 取得最长匹配路径的信息
     * 
     * @param module String
     * @return String[]
     */
    protected String[] getPathInfoArr(String module) {
        String curKey = null;
        String useKey = null;
        String[] strArr = null;
        Iterator it = pathMap.keySet().iterator();
        while (it.hasNext()) {
            curKey = (String) it.next();
            // The key has to be followed by a dot in module (an empty key matches every module),
            // and the longest matching key wins.
            if (curKey.length() == 0 || module.startsWith(curKey + ".")) {
                // With keys "sys" and "sys.acc", the module "sys.acc.aa" matches both and
                // "sys.acc" is kept, while "sysx.aa" matches neither.
                if (useKey == null || curKey.length() > useKey.length()) {
                    useKey = curKey;
                }
            }
        }
        if (useKey != null) {
            strArr = new String[] {useKey, (String) pathMap.get(useKey)};
        }
        return strArr;
    }

    /**
     * 取得控制器描述对象
     * 
     * @param module String
     * @return CtrlDesc
     */
    public synchronized CtrlDesc getCtrlDesc(String module) {
        // 取得对应的控制器, 并缓存,可能的情况：
        // (1)为null，是没在配置文件中声明的，此时需重新组建包及类命名
        // (2)CtrlDesc不为null，直接返回
        CtrlDesc curCd = (CtrlDesc) ctrlMap.get(module);
        // Runs at most once, since every pass either breaks or caches a new entry; failed lookups
        // are not cached and are tried again on each call.
        while (curCd == null) {
            // 获取默认的路径信息
            String[] pathInfoArr = getPathInfoArr(module);
            if (pathInfoArr == null) {
                break;
            }
            String preServletPath = pathInfoArr[0];
            String preServletPackage = pathInfoArr[1];
            String restServletPackage = null;
            if (module.endsWith(".ctrl")) {
                String curExt = "ctrl";
                String tmpStr = module;
                if (preServletPath.length() > 0) {
                    // Skips the prefix and the dot after it; under the empty prefix the whole
                    // module is kept.
                    tmpStr = tmpStr.substring(preServletPath.length() + 1);
                }
                // Removes the trailing ".ctrl", so "sys.acc.aa.ctrl" under prefix "sys" leaves
                // "acc.aa", the same as the plain module "sys.acc.aa".
                tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf(curExt) - 1);
                int dotPos = tmpStr.lastIndexOf(".");
                // Upper-cases the first letter of the last segment, so "acc.aa" becomes "acc.Aa".
                restServletPackage = (dotPos >= 0 ? tmpStr.substring(0, dotPos + 1) : "")
                        + tmpStr.substring(dotPos + 1, dotPos + 2).toUpperCase() + tmpStr.substring(dotPos + 2);
            } else {
                String tmpStr = module;
                if (preServletPath.length() > 0) {
                    tmpStr = tmpStr.substring(preServletPath.length() + 1);
                }
                int dotPos = tmpStr.lastIndexOf(".");
                restServletPackage = (dotPos >= 0 ? tmpStr.substring(0, dotPos + 1) : "")
                        + tmpStr.substring(dotPos + 1, dotPos + 2).toUpperCase() + tmpStr.substring(dotPos + 2);
            }
            // With package prefix "pkg" this gives "pkg.acc.AaCtrl"; an entry is made only if that
            // class loads, and the matching Form class is added only if it loads too.
            String curCtrl = preServletPackage + "." + restServletPackage + "Ctrl";
            if (!isClassExist(curCtrl)) {
                break;
            }
            curCd = new CtrlDesc();
            curCd.setCtrl(curCtrl);
            String curForm = preServletPackage + "." + restServletPackage + "Form";
            if (isClassExist(curForm)) {
                curCd.setForm(curForm);
            }
            ctrlMap.put(module, curCd);
        }
        return curCd;
    }

    /**
     * 从Request中得到模块定位符
     * 
     * @param request HttpServletRequest
     * @return String
     */
    public static String getModuleByRequest(HttpServletRequest request) {
        // 从 /sys/acc/aa.do 到 sys.acc.aa
        String servletPath = request.getServletPath();
        // Keeps the text between the first character and the last dot, so "/sys/acc/aa.do" becomes
        // "sys.acc.aa".
        String usePath = servletPath.substring(1, servletPath.lastIndexOf("."));
        String module = usePath.replace('/', '.');
        // A "..." found after the first character is replaced through General.getReplaceStr with a
        // single dot.
        if (module.indexOf("...") > 0) {
            module = General.getReplaceStr(module, "...", ".");
        }
        return module;
    }

    /**
     * 判断类名称是否存在
     * 
     * @param clsName String
     * @return boolean
     */
    public static boolean isClassExist(String clsName) {
        try {
            // Uses the loader that loaded CtrlCollection; only ClassNotFoundException maps to
            // false, and other errors propagate.
            CtrlCollection.class.getClassLoader().loadClass(clsName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
