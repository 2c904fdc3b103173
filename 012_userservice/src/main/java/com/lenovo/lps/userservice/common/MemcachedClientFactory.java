/*
 * Configures the SockIOPool named poolName with the host list and the optional parameter string,
 * then initializes it. It checks the pool with a set, get and delete of a probe key before
 * returning a client bound to that pool name. If the probe fails, the pool is shut down and an
 * exception is thrown, so a caller never receives an unchecked client.
 */
package com.lenovo.lps.userservice.common;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * Builds a memcached client on its own socket pool and tests it before handing it out.
 * The parameter string holds pool settings as name=value pairs split by ';', e.g.
 * "initConn=5;maxConn=50;socketTO=3000" (names: initConn, minConn, maxConn, maxIdle,
 * socketTO, socketConnectTO, maintSleep).
 */
public class MemcachedClientFactory {

	private String memcachedClientParameter;

	public void setMemcachedClientParameter(String memcachedClientParameter) {
		this.memcachedClientParameter = memcachedClientParameter;
	}

	public MemCachedClient newMemCachedClient(String poolName, String[] hosts) throws Exception {
		SockIOPool pool = SockIOPool.getInstance(poolName);
		pool.setServers(hosts);
		if (memcachedClientParameter != null) {
			for (String pair : memcachedClientParameter.split(";")) {
				String[] nv = pair.split("=");
				// Pieces without exactly one '=' are skipped, such as the empty piece after a
				// trailing ';' or "a=b=c". Names that are not listed are parsed and then ignored.
				if (nv.length != 2)
					continue;
				// The value is parsed before the name is checked, so a value that is not a number
				// throws NumberFormatException even for an unknown name, and the pool is never
				// initialized.
				int value = Integer.parseInt(nv[1].trim());
				String name = nv[0].trim();
				if ("initConn".equals(name)) pool.setInitConn(value);
				else if ("minConn".equals(name)) pool.setMinConn(value);
				else if ("maxConn".equals(name)) pool.setMaxConn(value);
				else if ("maxIdle".equals(name)) pool.setMaxIdle(value);
				else if ("socketTO".equals(name)) pool.setSocketTO(value);
				else if ("socketConnectTO".equals(name)) pool.setSocketConnectTO(value);
				else if ("maintSleep".equals(name)) pool.setMaintSleep(value);
			}
		}
		pool.initialize();

		MemCachedClient client = new MemCachedClient(poolName);
		// The probe key and its value both include the pool name, so a get that returns the same
		// name proves the round trip for this pool.
		String testKey = "USS.SA.test." + poolName;
		// get runs only if set succeeded, because || stops at the first true operand.
		if (!client.set(testKey, poolName) || !poolName.equals(client.get(testKey))) {
			pool.shutDown();
			throw new Exception("memcached test failed on " + java.util.Arrays.toString(hosts));
		}
		client.delete(testKey);
		return client;
	}
}
