/*
 * Supplies one shared ClientInterface, created lazily through a nested holder class whose static
 * block reflectively calls the private ClientImplPro constructor.
 */
package com.lenovo.lps.hds.client;

import com.lenovo.lps.hds.client.impl.ClientImplPro;
import com.lenovo.lps.hds.client.log.APILogger;

import java.lang.reflect.Constructor;

public class ClientFactory {

    private ClientFactory() {
        // Don't new this class.
    }

    private static class SingletonHolder {
        private static ClientInterface instance = null;

        static {
            Constructor<?> cons;
            try {
                cons = ClientImplPro.class.getDeclaredConstructor();

                cons.setAccessible(true);
                instance = (ClientImplPro)cons.newInstance();
            } catch (Exception e) {
               // A construction failure is only logged, so instance stays null and getInstance
               // returns null from then on.
               APILogger.error("Load Proxy Error!", e);
            }
        }
    }

    // Singleton Pattern
    public static ClientInterface getInstance() {
        return SingletonHolder.instance;
    }

    private Object readResolve() {
        return getInstance();
    }
}
