/*
 * Reloads the service framework config on a JMX call. It reads the realm of the config now in use,
 * fetches that realm's config from the remote server through SAConfigManager, and applies it in
 * place of the current one. A failed load is written to both logs and rethrown.
 */
package com.lenovo.lps.userservice.sa_mbean.impl;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.common.BusinessLog;
import com.lenovo.lps.userservice.sa_mbean.SAConfigMBean;
import com.lenovo.lps.userservice.saconfig.SAConfig;
import com.lenovo.lps.userservice.saconfig.SAConfigManager;

public class SAConfigMBeanImpl implements SAConfigMBean {

	private static Log log = Log.getInstance(SAConfigMBeanImpl.class);
	private static BusinessLog bizLog = new BusinessLog(SAConfigMBeanImpl.class);

    @Override
    public void reload() throws Exception {
        log.info("reload saconfig by remote call ..."); // $codepro.audit.disable
    	// Needs a config to have been applied already, since the realm to reload is taken from the
    	// current one.
    	String realm = SAConfig.currentConfig().getRealm();
        SAConfig cfg = null;
        try {
        	cfg = SAConfigManager.loadRemoteConfig(realm);
        } catch (Exception ee) {
        	log.error("load sa config from remote server wrong!");
        	bizLog.biz(2,-1L,realm,980,-1,SAConfigManager.getConfigUrl(),0,ee.getMessage());
        	throw ee;
        }
        if(cfg!=null){
        	SAConfigManager.applyNewConfig(cfg);
            log.info("reload saconfig ok!"); // $codepro.audit.disable
        }else{
        	throw new Exception("reload saconfig by remote call failed!");
        }
    }

}
