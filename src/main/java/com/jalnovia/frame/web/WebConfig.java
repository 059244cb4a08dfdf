/*
 * Holds the single IWebContext for the application in a static singleton. getInstance passes
 * CONF_FILE to the inherited loader on first use, while doInit lets a caller supply the map
 * directly. Both reach the synchronized doLoad(Map), which returns early once inited is set, so
 * the first successful load fixes the context.
 */
package com.jalnovia.frame.web;

import com.jalnovia.frame.bean.AiException;
import com.jalnovia.frame.bean.Config;
import com.jalnovia.frame.util.General;

import java.util.Map;

public class WebConfig
    extends Config {
    public static final String CONF_FILE = "openfrm.properties";

    private static WebConfig instance = new WebConfig();

    private IWebContext webCxt = null;

    private WebConfig() {
    }

    public static WebConfig getInstance() {
        if (!instance.inited) {
            instance.doLoad(CONF_FILE);
        }
        return instance;
    }

    protected synchronized void doLoad(final Map m) throws AiException {
        // Checked under the lock, so concurrent first calls build the context only once.
        if (inited) {
            return;
        }

        IWebContext webCxt = (IWebContext) m.get(IWebContext.
            INIT_OBJ_NAME);
        if (webCxt == null) {
            String webCxtCls = (String) m.get(IWebContext.
                INIT_PARA_NAME);
            webCxt = (IWebContext) General.getNewInstance(webCxtCls);

            // On this throw inited stays false, so a later call attempts the load again.
            if (webCxt == null) {
                throw new AiException(IWebContext.INIT_PARA_NAME + "配置不正确",
                                      "当前的配置是" + webCxtCls);
            }

        }
        instance.webCxt = webCxt;
        // Set only after webCxt is stored, so getWebContext never returns null once inited is
        // true.
        inited = true;
    }

    public static void doInit(Map m) throws AiException {
        instance.doLoad(m);
    }

    public IWebContext getWebContext() {
        return webCxt;
    }

}
