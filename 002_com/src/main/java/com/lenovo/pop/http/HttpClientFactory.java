/*
 * Builds an Apache HttpClient whose scheme registry maps http to plain sockets on port 80 and
 * https to a CustomSSLSocketFactory on port 443, with UTF-8 as the content and header element
 * charset. Any exception during setup is printed and the method returns null, so callers must
 * check the result before using it.
 */
package com.lenovo.pop.http;

import com.lenovo.lsf.lenovoid.net.CustomSSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class HttpClientFactory
{
	static HttpClient createClient()
	{
		try
		{
			HttpClient client = new DefaultHttpClient();
			ClientConnectionManager connectionManager = client.getConnectionManager();
			SchemeRegistry schemeRegistry = connectionManager.getSchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", new CustomSSLSocketFactory(), 443));
			HttpParams params = client.getParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
			// The returned client is a second DefaultHttpClient built over the first one's
			// connection manager and parameters, so it carries the scheme registrations and
			// charset settings made above.
			return new DefaultHttpClient(connectionManager, client.getParams());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
		
	}
}
