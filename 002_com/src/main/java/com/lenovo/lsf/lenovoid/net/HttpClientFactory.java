/*
 * Builds an Apache HttpClient that sends http through plain sockets on port 80 and https through
 * CustomSSLSocketFactory on port 443, with UTF-8 as both content and header charset. Any failure
 * while building it is printed and turns into a null result, so callers must check for null.
 */
package com.lenovo.lsf.lenovoid.net;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class HttpClientFactory {
    private HttpClientFactory() {

    }

    static HttpClient createClient() {
        try {
            HttpClient client = new DefaultHttpClient();
            ClientConnectionManager mgr = client.getConnectionManager();
            HttpParams params = client.getParams();

            SchemeRegistry schemeRegistry = mgr.getSchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new CustomSSLSocketFactory(), 443));

            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(params, "UTF-8");

            // The returned client reuses the first client's connection manager and parameters, so
            // the scheme registrations and charset settings above apply to it.
            return new DefaultHttpClient(mgr, client.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
