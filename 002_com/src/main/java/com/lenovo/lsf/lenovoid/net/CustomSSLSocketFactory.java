/*
 * An Apache HttpClient SSL socket factory built with a null key store. Construction can throw
 * because the superclass constructor declares checked exceptions, and nothing else is added.
 */
package com.lenovo.lsf.lenovoid.net;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** The HTTPS scheme's socket factory, on the platform's trust store. */
public class CustomSSLSocketFactory extends SSLSocketFactory {
    public CustomSSLSocketFactory() throws Exception {
        super((KeyStore) null);
    }
}
