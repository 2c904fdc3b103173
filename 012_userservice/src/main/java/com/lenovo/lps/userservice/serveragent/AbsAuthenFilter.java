/*
 * Decides, for a servlet filter subclass, whether a request carries a valid service ticket.
 * filterInit reads the init parameters and applies an SA configuration, either from inline data or
 * from a remote server. It then stores this instance in a static field that validateLPSST and
 * validateLPSUST depend on. Per request, handleTicketValidation gets a ticket from cookie, header
 * or query string through getST, and validateST or validateST_VZ checks it against
 * SAConfig.currentConfig(). A rejection comes back as an error code, which sendErrorInfo turns
 * into a 401 with WWW-Authenticate headers and a fault attribute. On success, user details are put
 * on the request.
 */
package com.lenovo.lps.userservice.serveragent;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.cache.SALogoutCache;
import com.lenovo.lps.userservice.cache.SASTCache;
import com.lenovo.lps.userservice.common.BusinessLog;
import com.lenovo.lps.userservice.common.SystemConstants;
import com.lenovo.lps.userservice.model.BlackList;
import com.lenovo.lps.userservice.model.BlackObj;
import com.lenovo.lps.userservice.model.Fault;
import com.lenovo.lps.userservice.sa_mbean.SAConfigMBean;
import com.lenovo.lps.userservice.sa_mbean.impl.SAConfigMBeanImpl;
import com.lenovo.lps.userservice.saconfig.SAConfig;
import com.lenovo.lps.userservice.saconfig.SAConfigManager;
import com.lenovo.lps.userservice.serveragent.user.PidTicketInfo;
import com.lenovo.lps.userservice.serveragent.user.UserTicketInfo;
import com.lenovo.lps.userservice.serveragent.user.impl.PidTicketInfoImpl;
import com.lenovo.lps.userservice.serveragent.user.impl.UserTicketInfoImpl;
import com.lenovo.lps.userservice.ticket.LogoutTGT;
import com.lenovo.lps.userservice.ticket.STGenerator;
import com.lenovo.lps.userservice.ticket.TicketFormatIndeicator;
import com.lenovo.lps.userservice.ticket.TicketGenerator;
import com.lenovo.lps.userservice.ticket.TicketInfo;
import com.lenovo.lps.userservice.ticket.exception.TicketException;
import com.lenovo.lps.userservice.utils.CryptTool;
import com.lenovo.lps.userservice.web.ErrorCodeMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbsAuthenFilter  {
	
	protected Log log = Log.getInstance(getClass());
	
	protected BusinessLog bizLog = new BusinessLog(getClass());
	
	/**
	 * Set only at the end of filterInit, and never when loadSAConfig is "false", because that
	 * branch returns early. Until it is set, the static validators end in their catch blocks and
	 * return null.
	 */
	private static AbsAuthenFilter authenFilter;
	
	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by every request
	 * through getFault, so getFault formats under its lock.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * Boolean.parseBoolean treats a missing parameter as false and accepts "true" in any letter
	 * case.
	 */
	protected boolean allowAnonymous = false;
	
	protected String ussUrl;
	
	protected String serviceRealm;
	
	protected String saConfigUrl;
	
	protected String saConfigPassword;
	
	/**
	 * Unlike allowAnonymous, this flag and the next one are enabled only by the exact lowercase
	 * string "true".
	 */
	protected boolean showLenovoBasicErrorHeader=false;
	
	protected boolean rejectServiceWhenSubmitWrongST = false;

	/**
	 * Must run before any request is validated, since it applies the SA configuration and
	 * publishes this instance for the static validators.
	 */
	public void filterInit(FilterConfig filterConfig) {
		serviceRealm = filterConfig.getInitParameter("serviceRealm");
		
		allowAnonymous = Boolean.parseBoolean(filterConfig.getInitParameter("allowAnonymous"));
		
		String strSshowLenovoBasicErrorHeader = filterConfig.getInitParameter("showLenovoBasicErrorHeader");
		if("true".equals(strSshowLenovoBasicErrorHeader)) showLenovoBasicErrorHeader=true;		
		
		String strRejectServiceWhenSubmitWrongST = filterConfig.getInitParameter("rejectServiceWhenSubmitWrongST");
		if("true".equals(strRejectServiceWhenSubmitWrongST)) rejectServiceWhenSubmitWrongST=true;
		
		log.info("serviceRealm:"+serviceRealm);
		log.info("allowAnonymous:"+allowAnonymous);
		log.info("showLenovoBasicErrorHeader:"+showLenovoBasicErrorHeader);
		log.info("rejectServiceWhenSubmitWrongST:"+rejectServiceWhenSubmitWrongST);
		
		//只进行参数设置
		if("false".equals(filterConfig.getInitParameter("loadSAConfig"))) {
			log.info(" Don't load USS configure data");
			return ;
		}
		
		// Set before either config path runs, so the memcached client settings are in place
		// whichever source loads the config.
		String strMemcachedClientParameter = filterConfig.getInitParameter("MemcachedClientParameter");
		SAConfigManager.setMemcahedClientParameters(strMemcachedClientParameter);
		log.info("MemcachedClientParameter:"+strMemcachedClientParameter);
		
		String saConfigData = filterConfig.getInitParameter("saConfigData");
		// Inline data wins over the remote server, and a blank parameter counts as absent.
		// Example: "a=1;b=2" becomes two property lines.
		if(saConfigData!=null&&saConfigData.trim().length()>0) {
			saConfigData = saConfigData.trim();
			log.debug("saConfigData length:"+saConfigData.length());
			log.info("load sa config from web.xml ...");			
			// Every semicolon, even one inside a value, ends an entry, and the data is applied
			// with online set to false.
			parseSAConfigData(saConfigData.replaceAll(";", "\n"), false);
		} else {
			log.info("load sa config from remote server ..." );				
			
			saConfigUrl=  filterConfig.getInitParameter("saConfigUrl");
			saConfigPassword=  filterConfig.getInitParameter("saConfigPassword");
			SAConfigManager.setConfigUrl(saConfigUrl);
			SAConfigManager.setConfigPwd(saConfigPassword);
			
			log.info("saConfigUrl:"+saConfigUrl);
			// Only the length of the password reaches the log, and 0 is logged when it is null.
			log.info("saConfigPassword:"+(saConfigPassword==null?0:saConfigPassword.length()));
			
			// If loading fails, the failure is logged and SAConfig.currentConfig() keeps whatever
			// it held before.
			loadSAConfig(serviceRealm);
			// reload() over JMX refetches the remote config
			try {
				// Registration errors, such as the JMX name already being registered on a second
				// init, are logged and do not stop initialisation.
				ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new SAConfigMBeanImpl(), SAConfigMBean.class),
						new ObjectName("com.lenovo.lps.userservice:type=SAConfig"));
			} catch(Exception ee) {
				log.error("register SAConfig MBean wrong : "+ee.getMessage());
			}
		}
		
		authenFilter = this;
	}
	
	/**
	 * Synchronized on this instance, so an init-time load and a lazy retry from checkSAConfig
	 * cannot apply configs at the same time. An exception or a null result writes a business
	 * record with code 980 and leaves the current config untouched.
	 */
	private synchronized void loadSAConfig(String serviceRealm) {
	
		SAConfig cfg = null;
		try {
			cfg = SAConfigManager.loadRemoteConfig(serviceRealm);
		} catch(Exception ee) {
			log.error("load sa config from remote server wrong!");	
			bizLog.biz(2,-1L,serviceRealm, 980,-1,saConfigUrl,0,ee.getMessage() );
			return;
		}
		
		
		if(cfg==null) {
			log.error("load sa config from remote server wrong!");	
			bizLog.biz(2,-1L,serviceRealm, 980,-1,saConfigUrl,0,"load sa config from remote server wrong! unkown reason" );
		} else {
			// The new config is applied first, so the print shows what requests will now see.
			SAConfigManager.applyNewConfig(cfg);
			log.info("load sa config from remote server ok!");	
			
			SAConfigManager.printConfig(SAConfig.currentConfig());
		}
	}
	
	
	/**
	 * Follows the same contract as loadSAConfig, except that the config comes from a Properties
	 * text. The online flag is passed to setConfigValue unchanged.
	 */
	private synchronized void parseSAConfigData(String configData,boolean online) {		
		SAConfig cfg = null;
		
		Properties prop = new Properties();
		
		InputStream in = null;
		try{
			in = new ByteArrayInputStream( configData.getBytes());			
			
			// Properties are read through a UTF-8 reader, so one "key=value" per line is expected.
			prop.load(new InputStreamReader(in,"utf-8"));
			
			cfg = SAConfigManager.setConfigValue(prop,online);
		}catch(Exception ee) {
			log.error("load sa config data wrong : "+ee.getMessage());			
			bizLog.biz(2,-1L,serviceRealm, 980,-1,saConfigUrl,0,ee.getMessage() );
			return;
		} finally {
			// Any close failure is ignored, because the stream lives in memory.
			if(in!=null) try{in.close();}catch(Exception ee){}
		}
			
		if(cfg==null) {
			log.error("load sa config data wrong!");	
			bizLog.biz(2,-1L,serviceRealm, 980,-1,saConfigUrl,0,"load sa config data wrong! unkown reason" );
		} else {
			SAConfigManager.applyNewConfig(cfg);
			log.info("load sa config data ok!");
			
			SAConfigManager.printConfig(SAConfig.currentConfig());
		}
	}
	
	
	
	/**
	 * Cookie names are matched case-insensitively, and the first non-empty LPSST or LPSUST cookie
	 * in array order wins. Type 0 means lpsst and type 1 means lpsust. With no cookies at all, the
	 * result is null.
	 */
	public STWraper getLpsstFromCookie(HttpServletRequest req)  {
		Cookie[] cks = req.getCookies();
		if(cks!=null) {
			for(Cookie ck:cks) {
				if(ck.getName().toUpperCase().equals("LPSST")&&ck.getValue().length()!=0) {
					log.debug("found lpsst in cookie");
					return new STWraper(0,ck.getValue());					
				} else if(ck.getName().toUpperCase().equals("LPSUST")&&ck.getValue().length()!=0) {
					log.debug("found lpsust in cookie");
					return new STWraper(1,ck.getValue());	
				}
			}
		}
		return null;
	}

	/**
	 * Reads the Authorization header under two schemes and returns null for any other scheme or an
	 * empty value.
	 */
	public STWraper getLpsstFromHeader(HttpServletRequest req) {
		String auth=req.getHeader("Authorization");
		
		if(auth!=null) {
			String keyValuePair,varName,value;
			int n;
			// The "LenovoAuth " prefix is case-sensitive and the value must be quoted. Example:
			// LenovoAuth lpsst="abc" gives the name "lpsst" and the value "\"abc\"", with nLen 5
			// and the quotes at 0 and 4, so the result is "abc".
			if(auth.startsWith("LenovoAuth ")) {
				log.debug("found LenovoAuth in Header ");
				
				keyValuePair=auth.substring(11);					
				n=keyValuePair.indexOf("=");
				varName=keyValuePair.substring(0, n);
				
				value=keyValuePair.substring(n+1);
				
				//去引号
				int nLen = value.length();
				int nStartQuote=value.indexOf('\"');
				int nEndQuote = value.lastIndexOf('\"');
				
				// Requiring nEndQuote > 1 rejects an empty pair of quotes, such as "" where the
				// last quote is at index 1.
				if (!(nLen > 0 && nStartQuote == 0 && nEndQuote > 1
						&& nEndQuote == nLen - 1))
					return null;
				value=value.substring(1, nEndQuote);
				
				if(varName.toUpperCase().equals("LPSST")&&value.length()!=0) {					
					log.debug("found lpsst in Header");
					return new STWraper(0,value);
				}
				else if(varName.toUpperCase().equals("LPSUST")&&value.length()!=0) {					
					log.debug("found lpsust in Header");
					return new STWraper(1,value);	
				}
			}else if(auth.toUpperCase().startsWith("LAS ")) {//like: Authorization: LAS LPSUST="...", LPSST=""	
				log.debug("found LAS in Header ");
				keyValuePair=auth.substring(4);					
				n=keyValuePair.indexOf("=");
				varName=keyValuePair.substring(0, n);
				value=keyValuePair.substring(n+1);
				if(varName.toUpperCase().equals("LPSST")&&value.length()!=0) {					
					log.debug("found lpsst in Header");
					return new STWraper(0,value);
				}
				else if(varName.toUpperCase().equals("LPSUST")&&value.length()!=0) {					
					log.debug("found lpsust in Header");
					return new STWraper(1,value);	
				}	
			}
		}
		return null;
	}
	
	/**
	 * The lpsst parameter is searched first, and lpsust only when lpsst is absent or decodes to
	 * empty.
	 */
	public STWraper getLpsstFromURL(
			HttpServletRequest req
			) throws UnsupportedEncodingException {
		String queryString = req.getQueryString();
		if (queryString != null && queryString.length() > 0) {
			STWraper st = getLpsstFromURL(queryString, 0);
			if (st != null)
				return st;
			return getLpsstFromURL(queryString, 1);
		}
		return null;
	}
	
	public STWraper getLpsstFromURL(
			String queryString,
			int lpsstType
			
			) throws UnsupportedEncodingException {
		String name = "lpsst";
		if(lpsstType == 1)
			name  = "lpsust";
		// The value runs from just after '=' to the next '&' or the end, and is then URL-decoded
		// as UTF-8. Example: "a=1&lpsst=ab%2Bc&b=2" gives "ab+c". The search is case-sensitive.
		int fromIndex = queryString.indexOf(name + "=");
		if(fromIndex > -1) {
			int toIndex = queryString.indexOf("&", fromIndex);
			String keyValuePairOuter ="";
			if(toIndex == -1) {
				keyValuePairOuter = queryString.substring(fromIndex);
			}
			else {
				keyValuePairOuter = queryString.substring(fromIndex, toIndex);
				
			}
			String value = keyValuePairOuter.substring(keyValuePairOuter.indexOf("=") + 1);
			String devalue = URLDecoder.decode(value, "utf-8");
			log.debug("foud lpsst in URL") ;
			if(devalue.length() > 0)
				return new STWraper(lpsstType, devalue);
		}
		return null;
	}

	/**
	 * Builds the fault body for error responses. An unmapped code falls back to "USS-" plus the
	 * code, so "0530" becomes "USS-0530". The message and the detail both come from the key
	 * errorCode + "." + the mapper's default suffix.
	 */
	public Fault getFault(String errorCode) {
		Fault fault = new Fault(); 
		
		ErrorCodeMapper mapper = ErrorCodeMapper.instance();
		fault.setErrorId(mapper.get(errorCode));
		if(fault.getErrorId()==null) fault.setErrorId("USS-"+errorCode);
		fault.setMessage(mapper.get(errorCode+"."+mapper.getDefaultSuffix()));
		fault.setDetail(mapper.get(errorCode+"."+mapper.getDefaultSuffix()));
		synchronized (sdf) {
			fault.setTime(sdf.format(new Date(System.currentTimeMillis())));
		}
		
		return fault;
	}
	
	
	/**
	 * Picks the ticket name for the challenge from the code. Only "0540" and "0542", the lpsust
	 * codes, name lpsust, so "0532" still names lpsst.
	 */
	public void sendErrorInfo(HttpServletResponse resp,HttpServletRequest req,String errorCode) throws IOException
	{
		log.debug("[## USS ##] Error Code"+ errorCode);
		
		Fault fault = getFault(errorCode);
		
		
		String tn="lpsst";
		
		if("0540".equals(errorCode)||"0542".equals(errorCode)) tn="lpsust";
		
		// setHeader replaces any earlier challenge, and the optional LenovoBasic challenge is then
		// added as a second header.
		resp.setHeader("WWW-Authenticate", "LenovoAuth realm=\""+serviceRealm+"\",tn=\""+tn+"\"");
		
		if(showLenovoBasicErrorHeader)
			resp.addHeader("WWW-Authenticate", "LenovoBasic realm=\""+serviceRealm+"\",tn=\""+tn+"\"");
			
		// The fault is left as a request attribute, for whatever renders the error page.
		req.setAttribute("fault",fault);	
		
		
		String ip = getIP(req);
		// This reads the attribute stored by getST, so the log shows the ticket type only when
		// getST ran earlier on this request.
		STWraper st = (STWraper)req.getAttribute("STWraper");
		StringBuffer logDesc = new StringBuffer(512);
		logDesc.append("ErrorCode:").append(fault.getErrorId()).append(";");
		if(st != null && st.getValue()!=null){
			if(st.getType()==1)
				logDesc.append("LPSUST:");
			else 
				logDesc.append("LPSST:");
			// only the length of the ticket is logged
			logDesc.append(st.getValue().length()).append(";");
		}
			
		logDesc.append("URI:").append(req.getRequestURI());
		log.biz(3,-1L,ip, 999,-1L,serviceRealm,0,logDesc.toString() );
		
		// Called last, after the headers and the attribute are set, because sendError commits the
		// response.
		resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}
	
	/**
	 * Reports a missing configuration as a 500 with fault 0550 and no WWW-Authenticate challenge.
	 */
	public void sendLoadSAConfigFailedError(HttpServletResponse resp,HttpServletRequest req) throws IOException
	{
		log.debug("[## USS ##] Error Code 0550");
		
		Fault fault = getFault("0550");
					
		req.setAttribute("fault",fault);	
		
		resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * The search order is cookie, then header, then query string. The attribute is stored even
	 * when null, and sendErrorInfo reads it later.
	 */
	public STWraper getST(HttpServletRequest req) throws UnsupportedEncodingException{
		STWraper st = null;
		st = getLpsstFromCookie(req);
		if(st == null) 
			st = getLpsstFromHeader(req);
		if(st == null ) 
			st = getLpsstFromURL(req);
		req.setAttribute("STWraper", st);
		return st;
	}
	
	/**
	 * 验证ticket如果合法返回TicketInfo 否则返回trn错误码
	 * @throws TicketException 
	 */
	public Object validateST(STWraper lpsst) throws IOException, TicketException
	{
		// Returns either an error code ("0530" when the ticket came as lpsst, "0540" otherwise) or
		// a TicketInfo. The config is fetched once for this method, while checkLogout and
		// checkRandomData fetch it again.
		SAConfig config = SAConfig.currentConfig();
		
		// A disabled realm rejects every ticket before any parsing.
		if(!config.isRealmEnabled()) 
		{
			log.debug("service realm is disabled!");		
			
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";	
		}
		
		
		// A value with surrounding whitespace is rejected. Example: " abc" has length 4 but trims
		// to length 3.
		if(lpsst==null || lpsst.getValue() == null || lpsst.getValue().length()!=lpsst.getValue().trim().length())
		{
			log.debug("lpsst is null, or has space!");					
						
			if(lpsst.getType()==0)
				return "0530";
			
			return "0540";
		}
		
		// a ticket that LogOut put on the BlackList is refused; each entry compares itself with this
		// ticket, as an entry LogOut stored without a ticket has none to compare
		BlackObj black = new BlackObj();
		black.setLpsst(lpsst.getValue());
		for(BlackObj o : BlackList.getInstance().toArray(new BlackObj[0]))
			if(o.equals(black))
				return lpsst.getType()==0 ? "0530" : "0540";
		
		// Tickets starting with "Z" go to the VZ format, after the blacklist check has already run
		// here. That path skips checkRandomData.
		if("Z".equals(lpsst.getValue().substring(0, 1))) 
		{
			return validateST_VZ(lpsst);
		}
		
		TicketFormatIndeicator stdTFI = null;
		// The format indicator depends on how the ticket was sent: the PID one for lpsst and the
		// user one for lpsust.
		if(lpsst.getType()==0)
		{
			log.debug("is lpsst, use TicketFormatIndeicator_pid ");					
			stdTFI = config.getTicketFormatIndeicator_pid();
		}else{
			log.debug("is lpsust, use TicketFormatIndeicator ");					
			stdTFI = config.getTicketFormatIndeicator();			
		}
		TicketInfo ticketInfo =null;
		// Any parse exception is swallowed and leaves ticketInfo null, so it is reported below as
		// a parse failure.
		try{
			 ticketInfo = TicketGenerator.parseST(lpsst.getValue()
					,stdTFI
					,config.getAesKey()
					,config.getHmacKey()
					,config.getOldHmacKey()
					,config.getOldHmacKeyDeadTime()
					);
		}catch(Exception ee) {			
		}
		
		if(ticketInfo==null||ticketInfo.isExpired()) 
		{
			log.debug(ticketInfo==null?"st parse failed":" st is expired!");			
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";			
		}
		
		// category 2 is a PID ticket, which must be passed as lpsst
		if((lpsst.getType()==0 && ticketInfo.getCategory()!=2)|| 
		   (lpsst.getType()!=0 && ticketInfo.getCategory()==2) )
		{
			if(lpsst.getType()==0)
			{
				log.debug("parameter name is lpsst, but st is lpsust ");				
				return "0530";	
			}
				
			log.debug("parameter name is lpsust, but st is lpsst ");
			return "0540";
		}
		
		// The ticket must have been issued for this realm's id.
		if(ticketInfo.getRealmPid() != config.getRealmId()) 
		{
			log.debug("The id of this service realm is "+config.getRealmId()+",but st's realmid is "+ticketInfo.getRealmPid());						
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";			
		}
		
		// Logout and random-data checks come last, because they consult caches and take effect
		// only online.
		if(checkLogout(ticketInfo)) 
		{
			log.debug("client is logout");				
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";			
		}
			
		if(!checkRandomData(ticketInfo))
		{
			log.debug("checd random data failed! ");
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";	
		}
			
		log.debug("parse and validate st success! ");			
		// The guard keeps these strings from being built when debug is off.
		if(log.isDebugEnabled()) {
			log.debug("userid : "+ticketInfo.getUserId());
			log.debug("deviceId : "+ticketInfo.getDeviceId());
			log.debug("BindPid : "+ticketInfo.getBindPid());
			log.debug("CredentialType : "+ticketInfo.getCategory());
		}
		
		return ticketInfo;		
	}
	
	/**
	 * Static entry point for code outside the filter. Any exception, including authenFilter not
	 * yet being set, gives null. An error-code result fails the cast and also gives null, so only
	 * a valid TicketInfo is ever returned.
	 */
	public static TicketInfo validateLPSST(String lpsst) {
		try{
			STWraper stWraper = new STWraper(0, lpsst);
			return (TicketInfo)authenFilter.validateST(stWraper);
		} catch(Exception ee) 
		{
			
		}
		return null;
	}
	
	/**
	 * Same as validateLPSST, but the value is treated as an lpsust, so a PID ticket is rejected.
	 */
	public static TicketInfo validateLPSUST(String lpsust) {
		try{
			STWraper stWraper = new STWraper(1, lpsust);
			return (TicketInfo)authenFilter.validateST(stWraper);
		} catch(Exception ee) 
		{
			
		}
		return null;
	}
	
	/**
	 * Puts the ticket's TTL and issue time in a map under TICKET_MAP. A PID ticket (category 2) is
	 * stored as "lpsst" and any other as "lpsust".
	 */
	private static void addUserInfo2Request(TicketInfo ticketInfo,
			ServletRequest request, ServletResponse response) throws IOException {
		Map<String,Object> ticketMap = new HashMap<String,Object>();
		ticketMap.put(SystemConstants.TicketValueProperty.TTL, ticketInfo.getTtl());
		ticketMap.put(SystemConstants.TicketValueProperty.ISSUETIME, ticketInfo.getIssueDate());
		request.setAttribute(SystemConstants.TicketValueProperty.TICKET_MAP, ticketMap);
		if(ticketInfo.getCategory() == 2)
			request.setAttribute(
					"lpsst", toPidTicketInfo(ticketInfo));
		else
			request.setAttribute(
					"lpsust", toUserTicketInfo(ticketInfo));
	}
	
	/**
	 * Returns null for any ticket that is not category 2.
	 */
	public static PidTicketInfo toPidTicketInfo(TicketInfo ticketInfo) {
		if(ticketInfo.getCategory() == 2) {
			PidTicketInfoImpl pid = new PidTicketInfoImpl();
			pid.setId(ticketInfo.getUserId());
			pid.setDeviceId(ticketInfo.getDeviceId());
			pid.setDeviceIDType(ticketInfo.getDeviceIdType());
			pid.setSessionId(ticketInfo.getSessionId());
			return pid;
		}
		return null;
	}
	
	/**
	 * Category 1 maps to "email" and 4 to "msisdn". Any other non-PID category leaves the
	 * credential type unset.
	 */
	public static UserTicketInfo toUserTicketInfo(TicketInfo ticketInfo) {
		if(ticketInfo.getCategory() != 2) {
			UserTicketInfoImpl usr = new UserTicketInfoImpl();
			usr.setId(ticketInfo.getUserId());
			usr.setDeviceId(ticketInfo.getDeviceId());
			if(ticketInfo.getCategory() == 1)
				usr.setCredentialType("email");
			if(ticketInfo.getCategory() == 4)
				usr.setCredentialType("msisdn");
			usr.setBindPid(ticketInfo.getBindPid());
			usr.setDeviceIDType(ticketInfo.getDeviceIdType());
			usr.setSessionId(ticketInfo.getSessionId());
			return usr;
		}
		return null;
	}
	
	/**
	 * Returns true when the client logged out after this ticket was issued. Offline configs, PID
	 * tickets and user formats without the random-data check are never treated as logged out.
	 */
	private boolean checkLogout(TicketInfo ticketInfo)
	{
		if(!SAConfig.currentConfig().isOnline())
			return false; //offline则不验证是否登出
		
		if(ticketInfo.getCategory()==2)
			return false;//PID应用的st不检查是否登出
		
		//如果产品设置了st带随机数，则验证，否则直接返回验证通过
		
		if(!SAConfig.currentConfig().getTicketFormatIndeicator().isRandomDataCheck())
				return false;
		
		LogoutTGT outTGT = SALogoutCache.getLogoutTGT(ticketInfo.getUserId(), ticketInfo.getDeviceId());
		
		if(outTGT==null) return false;
		
		// A logout at or after issue invalidates the ticket. Example: logout at 1000 with issue at
		// 900 or 1000 gives true, and issue at 1100 gives false.
		if(outTGT.getLogoutTime()<ticketInfo.getIssueDate())
			return false;
		
		log.debug("user "+ticketInfo.getUserId()+ " logout!");
		return true;
	}
	
	/**
	 * Returns null when the request may proceed and an error code otherwise. The caller is
	 * expected to pass that code to sendErrorInfo.
	 */
	public String handleTicketValidation(ServletRequest request, ServletResponse response ) throws IOException, ServletException 
	{	
		
		HttpServletRequest req = (HttpServletRequest)request;
		STWraper lpsst = getST(req);// null or=""
		if(lpsst==null||lpsst.getValue()==null||lpsst.getValue().length()==0) 
		{
			log.debug("ST not provided. allowAnonymous:"+allowAnonymous);
			
			// With no ticket, bit 2 of the accepted credential types selects the code. Example: 3
			// & 2 = 2 gives "0532", while 1 & 2 = 0 gives "0542".
			int ct = SAConfig.currentConfig().getAcceptCredentialType();
			if((ct&2)>0)
			{
				return "0532";
			}
			
			return "0542";
		}
		
		try
		{
			Object ret = validateST(lpsst);
			// A String result is a rejection code. Anything else is the TicketInfo to expose on
			// the request.
			if(String.class.isInstance(ret))
			{
				return (String)ret;
			}
			else
			{
				addUserInfo2Request((TicketInfo)ret, request, response);
			}
		}
		catch(Exception e )
		{
			log.error(e);
			
			// A thrown exception, such as one from the VZ parser, is reported as an ordinary
			// rejection of the ticket kind.
			if(lpsst.getType()==0)
				return "0530";
			
			return "0540";
		}
		return null;
	}
	

	/**
	 * Compares the ticket's random data with the value cached for its session. It passes without a
	 * lookup when offline or when the matching format disables the check.
	 */
	public boolean checkRandomData(TicketInfo st) 
	{		
		if(!SAConfig.currentConfig().isOnline())
			return true;//offline 直接返回验证通过
		
		if(st.getCategory()==2)
		{
			if(!SAConfig.currentConfig().getTicketFormatIndeicator_pid().isRandomDataCheck())
				return true;//PID应用的st不带随机数，直接返回验证通过
		}else{
		
			//如果产品设置了st带随机数，则验证，否则直接返回验证通过
			
			if(!SAConfig.currentConfig().getTicketFormatIndeicator().isRandomDataCheck())
				return true;
		}
		
		// The session id is used as the cache key when it is non-empty, and the device id
		// otherwise.
		String sessionKey = st.getDeviceId();
		
		if(st.getSessionId()!=null&&st.getSessionId().length()>0)sessionKey=st.getSessionId();		
		
		String cachedRD = SASTCache.getST(st.getUserId(), sessionKey);
		
		String stRD = null;
		
		try
		{
			// If the conversion throws, stRD stays null and the comparison below fails.
			stRD = CryptTool.toHexString(st.getRandomData());
		}
		catch(Exception ee){}		
		
		// A missing cache entry fails as well, so an online ticket needs a cached match to pass.
		if(cachedRD==null||!cachedRD.equals(stRD)) 
		{
			return false;
		}
		
		return true;
	}

	
	/**
	 * Retries the remote load only while no config exists. It returns whether a config is present
	 * afterwards, so a caller can answer with sendLoadSAConfigFailedError.
	 */
	public boolean checkSAConfig() {		
		if(SAConfig.currentConfig()==null)
			loadSAConfig(serviceRealm);

		if(SAConfig.currentConfig()==null)
			return false;
		
		return true;
	}
	
	/**
	 * Uses the first comma-separated entry of X-Forwarded-For, without trimming. Example: "client,
	 * proxy1" gives "client". Without the header, the socket's remote address is used.
	 */
	protected String getIP(HttpServletRequest req)
	{
		String addr = null;
		
		String xforword = req.getHeader("X-Forwarded-For");
		if(xforword!=null&&xforword.length()>0)
		{
			log.debug("found X-Forwarded-For :"+xforword);
			
			int n = xforword.indexOf(',');
			if(n>-1)
				addr = xforword.substring(0, n);
			else
				addr = xforword;
		}
		else
		{
			addr = req.getRemoteAddr();
			log.debug("not found X-Forwarded-For, use req.getRemoteAddr() : "+ addr);
		}
		
		return addr;
		
	}
		
	/**
	 * 验证ticket,如果合法返回TicketInfo 否则返回trn错误码
	 * 
	 * 支持VZ中使用的ST格式和加解密
	 * @throws TicketException 
	 */
	public Object validateST_VZ(STWraper lpsst) throws IOException, TicketException
	{		
		// Runs the same realm, whitespace, kind, realm-id and logout checks as validateST. It
		// skips the blacklist, which validateST already ran, and has no random-data step.
		SAConfig config = SAConfig.currentConfig();
		
		if(!config.isRealmEnabled()) 
		{
			log.debug("service realm is disabled!");		
			
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";	
		}		
		
		if(lpsst==null || lpsst.getValue() == null || lpsst.getValue().length()!=lpsst.getValue().trim().length())
		{
			log.debug("lpsst is null, or has space!");					
						
			if(lpsst.getType()==0)
				return "0530";
			
			return "0540";
		}
		
		TicketInfo ticketInfo =null;
			
		 // The first argument tells the parser whether the ticket came as lpsst. The old AES and
		 // HMAC keys are passed with their dead times. Exceptions from this call are not caught
		 // here.
		 ticketInfo = STGenerator.parseST(lpsst.getType()==0, lpsst.getValue()
			,config.getRealmAesKey()
			,config.getOldRealmAesKey()
			,config.getOldRealmAesDeadTime()
			,config.getHmacKey()
			,config.getOldHmacKey()
			,config.getOldHmacKeyDeadTime());
		
		if(ticketInfo==null||ticketInfo.isExpired()) 
		{
			log.debug(ticketInfo==null?"st parse failed":" st is expired!");			
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";			
		}
		
		// category 2 is a PID ticket, which must be passed as lpsst
		if((lpsst.getType()==0 && ticketInfo.getCategory()!=2)|| 
		   (lpsst.getType()!=0 && ticketInfo.getCategory()==2) )
		{
			if(lpsst.getType()==0)
			{
				log.debug("parameter name is lpsst, but st is lpsust ");				
				return "0530";	
			}
				
			log.debug("parameter name is lpsust, but st is lpsst ");
			return "0540";
		}
		
		if(ticketInfo.getRealmPid() != config.getRealmId()) 
		{
			log.debug("The id of this service realm is "+config.getRealmId()+",but st's realmid is "+ticketInfo.getRealmPid());						
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";			
		}
		
		if(checkLogout(ticketInfo)) 
		{
			log.debug("client is logout");				
			if(lpsst.getType()==0)
				return "0530";	
				
			return "0540";			
		}
			
		log.debug("parse and validate st success! ");			
		if(log.isDebugEnabled()) {
			log.debug("userid : "+ticketInfo.getUserId());
			log.debug("deviceId : "+ticketInfo.getDeviceId());
			log.debug("BindPid : "+ticketInfo.getBindPid());
			log.debug("CredentialType : "+ticketInfo.getCategory());
		}
		
		return ticketInfo;		
	}
}
