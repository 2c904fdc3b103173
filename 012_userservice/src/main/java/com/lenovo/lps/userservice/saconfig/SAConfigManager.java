/*
 * Loads a realm's settings from the remote config server, turns them into a ready SAConfig and
 * makes it the current one. loadRemoteConfig fetches the properties text with the static URL and
 * password. setConfigValue copies each property into a new SAConfig and calls initAllInstanceBean,
 * which builds the ticket formats, the keys and, when online, a memcached client on a freshly
 * named pool; only then is the realm name checked. applyNewConfig swaps the static current config,
 * passes the new AES key to TicketGenerator and shuts down the old config's pool by name.
 * setConfigUrl and setConfigPwd must be called before any load.
 */
package com.lenovo.lps.userservice.saconfig;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.common.BusinessLog;
import com.lenovo.lps.userservice.common.MemcachedClientFactory;
import com.lenovo.lps.userservice.model.ServiceRealm;
import com.lenovo.lps.userservice.serveragent.app.SAConfigHttpLoader;
import com.lenovo.lps.userservice.ticket.TicketFormatIndeicator;
import com.lenovo.lps.userservice.ticket.TicketGenerator;
import com.lenovo.lps.userservice.utils.CryptTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * 服务框架配置的加载和应用：
 * 从远程服务器加载realm配置，构建依赖对象（ticket格式、密钥、memcached client），并替换当前配置。
 */
public class SAConfigManager {

	private static final BusinessLog bizLog = new BusinessLog(
			SAConfigManager.class);
	private static final Log log = Log.getInstance(SAConfigManager.class);
	/**
	 * Shared by every load; SAConfigMBeanImpl also reads it through getConfigUrl when it logs a
	 * failed load.
	 */
	private static String configUrl;
	private static String configPwd; 
	private static MemcachedClientFactory memcachedClientFactory;

	public static void setConfigUrl(String configUrl) {
		SAConfigManager.configUrl = configUrl;
	}

	public static String getConfigUrl() {
		return configUrl;
	}

	public static void setConfigPwd(String configPwd) {
		SAConfigManager.configPwd = configPwd;
	}

	public static void setMemcahedClientParameters(String parameterStr) {
		memcachedClientFactory = new MemcachedClientFactory();
		memcachedClientFactory.setMemcachedClientParameter(parameterStr );
	}

	/**
	 * 将加载到的新配置应用到服务框架：替换当前配置，更新TGT的AES密钥，
	 * 并关闭旧配置的memcached连接池。
	 *
	 * @param newSAConfig: 新的saconfig
	 */
	public static void applyNewConfig(SAConfig newSAConfig) {
		// The old config is read before the swap so its pool can be closed afterwards; readers
		// switch to the new client first, and only then is the old pool shut down.
		SAConfig temp = SAConfig.currentConfig();
		SAConfig.setCurrentConfig(newSAConfig);
		TicketGenerator.setTGTAesKey(SAConfig.currentConfig().getAesKey());
		// An offline old config has no client and so no pool to close; a failed shutdown is only
		// logged, so the swap still stands.
		if (temp != null && temp.getSaMemCachedClient()!=null) {
			shutDownMemcachedClient(temp.getSaSockIOPoolName());
		}
	}

	/**
	 * 加载服务器的配置
	 *
	 * @return 返回加载的配置
	 * @throws Exception 加载失败或加载到的realm与期望的不一致
	 */
	public static SAConfig loadRemoteConfig(String realm) throws Exception {
		Properties prop = new Properties();
		InputStream in = null;
		try {
			String configStr = SAConfigHttpLoader.getConfigStr(configUrl,
					realm, configPwd);
			in = new ByteArrayInputStream(configStr.getBytes("utf-8"));

			prop.load(new InputStreamReader(in, "utf-8"));
			// Passing true builds the memcached client here, so the whole config, pool included,
			// exists before the realm name is compared below.
			SAConfig cfg = setConfigValue(prop, true);
			// The comparison ignores case, so a loaded realm "Abc" matches an expected "abc"; any
			// other name ends in an exception instead of a config.
			if (cfg.getRealm().toLowerCase().equals(realm.toLowerCase())) {
				return cfg;
			} else {
				log.error("loaded realm [" + cfg.getRealm()
						+ "] is not the expected realm [" + realm + "]");
				throw new Exception("loaded realm [" + cfg.getRealm()
						+ "] is not the expected realm [" + realm + "]");
			}
		} catch (Exception ee) {
			// Every failure, including the mismatch just thrown, is logged here and rethrown
			// unchanged.
			log.error(ee);
			throw ee;
		} finally {
			// in stays null if fetching the text failed; close errors are ignored because the
			// stream only wraps an in-memory byte array.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * 通过此realm的配置来初始化并注入对应依赖的对象，例如： Ticketformat
	 *
	 * @param cfg: 用于初始化此实例的 realmConfig
	 * @return 表示成功初始化
	 */
	public static boolean initAllInstanceBean(SAConfig cfg) throws Exception {
		// 构建 TicketFormat
		cfg.setTicketFormatIndeicator(TicketFormatIndeicator.parse(cfg
				.getTicketformat()));
		cfg.setTicketFormatIndeicator_pid(TicketFormatIndeicator.parse(cfg
				.getTicketformat_pid()));

		// 构建 AesKey
		cfg.setAesKey(CryptTool.retrieveAESKey(cfg.getAesKeyValue()));
		// 构建 hmacKey
		if(cfg.getTicketFormatIndeicator().isHmac() || cfg.getTicketFormatIndeicator_pid().isHmac()){
			cfg.setHmacKey(CryptTool.retrieveHMACKey(cfg.getHmacKeyValue()));
			if(cfg.getOldHmacKeyValue()!=null&&cfg.getOldHmacKeyValue().length()>0){
				cfg.setOldHmacKey(CryptTool.retrieveHMACKey(cfg.getOldHmacKeyValue()));
			}
		}
		//构建realmAesKey
		cfg.setRealmAesKey(CryptTool.retrieveAESKey(cfg.getRealmAesKeyValue()));
		// The realm AES key above is built every time, but the old one only when its text is
		// non-empty.
		if(cfg.getOldRealmAesKeyValue()!=null&&cfg.getOldRealmAesKeyValue().length()>0){
			cfg.setOldRealmAesKey(CryptTool.retrieveAESKey(cfg.getOldRealmAesKeyValue()));
		}
		
		if(cfg.isOnline()){
			// Each online config gets a new pool name such as USS_SA_3, so building it does not
			// touch the pool the current config is still using.
			cfg.setSaSockIOPoolName(newPoolName());
			// 构建memcached client
			cfg.setSaMemCachedClient(newMemCachedClient(
					cfg.getSaSockIOPoolName(), cfg.getLogoutHosts()));
		}
		return true;
	}

	/**
	 * 通过配置的键值对构造realm配置
	 */
	public static SAConfig setConfigValue(Properties prop,boolean online) throws Exception {
		SAConfig cfg = new SAConfig();
		cfg.setOnline(online);
		cfg.setRealm(prop.getProperty("realm"));
		cfg.setRealmEnabled("1".equals(prop.getProperty("enabled")));
		// Integer.parseInt throws NumberFormatException when one of these numeric properties is
		// missing or not a number, which aborts the whole load.
		cfg.setRealmId(Integer.parseInt(prop.getProperty("realmid")));
		cfg.setAcceptCredentialType(Integer.parseInt(prop
				.getProperty("accept_credential_type")));
		cfg.setAesKeyValue(prop.getProperty("aes"));
		cfg.setHmacKeyValue(prop.getProperty("hmac"));
		// An explicit ticketformat wins. Otherwise both formats are derived through
		// TicketGenerator from the encode, validation, encryption, prn and prn_pid numbers, with 1
		// for the main format and 2 for the pid format. The results are turned back into text so
		// initAllInstanceBean parses them like an explicit value.
		if(prop.getProperty("ticketformat")!=null){
			cfg.setTicketformat(prop.getProperty("ticketformat"));
			cfg.setTicketformat_pid(prop.getProperty("ticketformat_pid"));
		}else{
			ServiceRealm realm = new ServiceRealm();  
			realm.setEncode(Integer.parseInt(prop.getProperty("encode")));
			realm.setFValidation(Integer.parseInt(prop.getProperty("validation")));
			realm.setFEncryption(Integer.parseInt(prop.getProperty("encryption")));
			realm.setRandomDataCheck(Integer.parseInt(prop.getProperty("prn")));
			realm.setRandomDataCheckPid(Integer.parseInt(prop.getProperty("prn_pid")));
			if(log.isDebugEnabled()){
			log.debug("encode : "+realm.getEncode());
			log.debug("validation : "+realm.getFValidation());
			log.debug("encryption : "+realm.getFEncryption());
			log.debug("prn : "+realm.getRandomDataCheck());
			log.debug("prn_pid : "+realm.getRandomDataCheckPid());
			}
			cfg.setTicketformat(TicketGenerator.getTicketFormatIndeicator(realm,1).toString());
			cfg.setTicketformat_pid(TicketGenerator.getTicketFormatIndeicator(realm,2).toString());
		}
		cfg.setLogoutHosts(prop.getProperty("logout_memcached_hosts"));
		cfg.setFCategory(Integer.parseInt(prop.getProperty("f_category")));
		cfg.setOldHmacKeyValue(prop.getProperty("old_hmac"));
		// 过期时间可以是日期文本，也可以是毫秒数
		String strDeatTime=prop.getProperty("old_hmac_deadtime");
		if(strDeatTime!=null&&strDeatTime.length()>0){
			// A '-' after the first character marks date text, which is parsed in the default time
			// zone. Anything else is read as a millisecond count, so "-5", whose '-' is at index
			// 0, becomes -5.
			if(strDeatTime.indexOf('-')>0){
				cfg.setOldHmacKeyDeadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDeatTime).getTime());
			}else{
				cfg.setOldHmacKeyDeadTime(Long.parseLong(strDeatTime));
			}
		}
		
		cfg.setRealmAesKeyValue(prop.getProperty("realm_aes_key"));
		cfg.setOldRealmAesKeyValue(prop.getProperty("realm_aes_old_key"));
		strDeatTime=prop.getProperty("realm_aes_old_key_dead_line");
		if(strDeatTime!=null&&strDeatTime.length()>0){
			if(strDeatTime.indexOf('-')>0){
				cfg.setOldRealmAesDeadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDeatTime).getTime());
			}else{
				cfg.setOldRealmAesDeadTime(Long.parseLong(strDeatTime));
			}
		}
		// Runs last because it needs every text value set above.
		initAllInstanceBean(cfg);
		return cfg;
	}

	/**
	 * Key texts are masked, and each line goes both to the log and, through biz, to the business
	 * log.
	 */
	public static void printConfig(SAConfig cfg) {
		log.info("online : "+cfg.isOnline());
		log.info("realmId : "+cfg.getRealmId());
		log.info("realm : "+cfg.getRealm());
		log.info("realmenabled : "+cfg.isRealmEnabled());
		log.info("ticketformat : "+cfg.getTicketformat());
		log.info("ticketformat_pid : "+cfg.getTicketformat_pid());
		log.info("aesKeyValue : ******");
		log.info("hmacKeyValue : ******");
		log.info("logoutHosts : "+cfg.getLogoutHosts());
		log.info("saSockIOPoolName : "+cfg.getSaSockIOPoolName());
		log.info("FCategory : "+cfg.getFCategory());
		log.info("AcceptCredentialType : "+cfg.getAcceptCredentialType());
		biz("realmId : "+cfg.getRealmId());
		biz("realm : "+cfg.getRealm());
		biz("realmenabled : "+cfg.isRealmEnabled());
		biz("ticketformat : "+cfg.getTicketformat());
		biz("ticketformat_pid : "+cfg.getTicketformat_pid());
		biz("aesKeyValue : ******");
		biz("hmacKeyValue : ******");
		biz("logoutHosts : "+cfg.getLogoutHosts());
		biz("saSockIOPoolName : "+cfg.getSaSockIOPoolName());
		biz("FCategory : "+cfg.getFCategory());
		biz("AcceptCredentialType : "+cfg.getAcceptCredentialType());
	}
	public static void biz(String str){
		bizLog.biz(2,-1L,"SA",981,-1,str,1,str);
	}

	/**
	 * 根据配置中的 hosts（逗号分隔）构建一个memcached client。
	 *
	 * @return 如果构建不出来，那么会抛出异常！
	 */
	private static MemCachedClient newMemCachedClient(String sockIOPoolName,
			String hosts) throws Exception {
		// If setMemcahedClientParameters was never called, a factory with defaults is created
		// here. hosts must be non-null since it is split on commas: "h1:11211,h2:11211" gives two
		// servers.
		if (memcachedClientFactory==null) {
			memcachedClientFactory = new MemcachedClientFactory();
		}
		log.info("will create MemCachedClient and test it. hosts is : " + hosts); // $codepro.audit.disable
		return memcachedClientFactory.newMemCachedClient(sockIOPoolName,
				hosts.split(","));
	}


	private static int poolNo = 0;
	/**
	 * Synchronized because the counter is a plain static shared with newUSSPoolName; distinct
	 * names matter because SockIOPool instances are looked up by name, as shutDownMemcachedClient
	 * does.
	 */
	private static synchronized String newPoolName() {
		poolNo = poolNo + 1;
		return "USS_SA_" + poolNo;
	}
	private static synchronized String newUSSPoolName(){
		poolNo = poolNo + 1;
		return "USS_SA_USS_" + poolNo;
	}

	/**
	 * 关闭 socket连接线程池
	 */
	public static void shutDownMemcachedClient(String name) {
		// Errors are logged and swallowed, so applyNewConfig finishes after the config swap.
		try {
			SockIOPool.getInstance(name).shutDown();
		} catch (Exception ee) {
			log.error("shut down Memcached wrong  : " + ee.getMessage()); // $codepro.audit.disable
			log.debug(ee);
		}
	}



}
