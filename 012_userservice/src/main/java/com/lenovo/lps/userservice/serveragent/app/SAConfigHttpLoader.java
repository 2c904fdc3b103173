/*
 * Fetches an encrypted SA configuration string over HTTP and decrypts it. getConfigStr posts the
 * realm and a twice-MD5-hashed password as form fields. On status 200 it passes the body to
 * decode, which reads it as hex, decrypts it with an AES key derived from that same hash, and
 * returns the bytes as ASCII text.
 */
package com.lenovo.lps.userservice.serveragent.app;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.model.HttpClientPool;
import com.lenovo.lps.userservice.utils.CryptTool;
import com.lenovo.lps.userservice.utils.MD5Tool;

import java.security.Key;
import java.text.SimpleDateFormat;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class SAConfigHttpLoader {
	private static Log log = Log.getInstance(SAConfigHttpLoader.class);
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public static String getConfigStr(String url, String realm, String pwd) throws Exception{
		String configurl = url;		
		String pwdMD5 = MD5Tool.encoding(pwd);
		// The double hash is both the value sent as pwd and the key material for decode, so both
		// sides must derive it the same way.
		pwdMD5 = MD5Tool.encoding(pwdMD5);

        log.debug("SA config url is:" + configurl);
        log.debug("realm :" + realm);
        
        HttpClient httpClient = HttpClientPool.getHttpClient();
        
        PostMethod postMethod = new PostMethod(configurl);

        postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	    postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,  
                new DefaultHttpMethodRetryHandler());
	    
	    postMethod.addParameter("realm", realm);	    
	    postMethod.addParameter("pwd", pwdMD5);
	    
	    try {
	    	int statusCode = httpClient.executeMethod(postMethod);
	    	
	    	// Any other status becomes an exception carrying the response body; the catch below
	    	// logs it again and rethrows it to the caller.
	    	if (statusCode != 200) {
	    		log.error("get sa config from remote server failed! statusCode : " + statusCode);
	    		
	    		String errStr = postMethod.getResponseBodyAsString();
	    		
	    		throw new Exception("httpcode : "+statusCode + " ; error message : "+ errStr);
	    	}
	    	else
	    	{
	    		String retStr = postMethod.getResponseBodyAsString();
	    		
	    		// decode returns null instead of throwing, so a 200 reply that fails to decrypt
	    		// reaches the caller as null.
	    		String configStr = decode(pwdMD5,retStr);
	    		
	    		return configStr;
	    	}
	    	
	    } catch (Exception e) {
	    	log.error("get sa config from remote server failed ! reason: " + e.getMessage(), e);
	    	throw e;
		} finally {
	    	// Runs on success and on every exception, so the connection is released whatever the
	    	// outcome.
	    	postMethod.releaseConnection();
	    }
	}
	
	public static String decode(String pwd,String value) 
	{
		try {
		   
		   Key key = CryptTool.retrieveAESKey(pwd);
		   
		   byte[] datas = CryptTool.decryptAES(key, CryptTool.hexString2Byte(value));
		   
		   String str = new String(datas, "ASCII");
		   
		   return str;
		   
		}catch(Exception ee){
		   // Any exception from parsing or decrypting is logged here and turns into a null result.
		   log.error(ee);
		}
		return null;
	}
	
}
