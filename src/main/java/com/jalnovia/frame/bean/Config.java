package com.jalnovia.frame.bean;

import com.jalnovia.frame.web.WebConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Base class for configuration loaded from a properties resource. Subclasses parse the entries by
 * overriding doLoad(Map).
 */
public abstract class Config {
	
	protected static Config instance = null;
	
	protected  boolean inited = false;
	
	protected synchronized void doLoad(String confFile){
		// Returns at once once inited is true. This class itself only ever sets it to false, in
		// doClear.
		if(inited) return;
		Properties pps = new Properties();
		// The resource is found through WebConfig's class loader.
		InputStream is = WebConfig.class.getClassLoader().getResourceAsStream(confFile);
		try {
			// Load errors and AiException from doLoad(Map) are printed, not rethrown. A missing
			// resource leaves the properties empty.
			if (is != null) {
				pps.load(is);
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		try{
			doLoad(pps);
		} catch (AiException e) {
			e.printStackTrace(System.out);
		}
	}
	protected void doLoad(Map map)  throws AiException{}
	
	protected synchronized void doClear(){  inited=false; }
	
	public boolean isInited() { return inited; }
}
