/*
 * Builds a Jedis client from the configured master host and port with a 5000 ms timeout. If
 * creating the master client throws, it falls back to the slave settings with a 2000 ms timeout.
 * The main method is a manual set-and-get check.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class RedisManager {
	private static Logger logger = Logger.getLogger(RedisManager.class);
	private static final String REDIS_MASTER_IP = "redis.server.ip";
	private static final String REDIS_MASTER_PORT = "redis.server.port";
	private static final String REDIS_SLAVE_IP = "redis.slave.server.ip";
	private static final String REDIS_SLAVE_PORT = "redis.slave.server.port";
	
	
	public static Jedis getRedis(Configuration conf) {
		Jedis jedis = null;
		try {
			// Missing settings default to an empty host and port 0.
			jedis = new Jedis(conf.get(REDIS_MASTER_IP, ""), conf.getInt(REDIS_MASTER_PORT, 0), 5000);
		} catch (Exception e) {
			logger.error("", e);
			// An exception from this fallback is not caught and passes to the caller, where
			// RedisAbstract.connect logs it.
			jedis = new Jedis(conf.get(REDIS_SLAVE_IP, ""), conf.getInt(REDIS_SLAVE_PORT, 0), 2000);
		}
		return jedis;
	}

	public static void main(String[] args) {
		Configuration conf = new Configuration();
		conf.set(REDIS_MASTER_IP, System.getProperty(REDIS_MASTER_IP, "192.168.100.202"));
		conf.set(REDIS_MASTER_PORT, "6379");
		conf.set(REDIS_SLAVE_IP , System.getProperty(REDIS_SLAVE_IP, "192.168.100.203"));
		conf.set(REDIS_SLAVE_PORT, "6380");
		Jedis jedis = RedisManager.getRedis(conf);
		jedis.set("77", "55");
		System.out.println(jedis.get("77"));
		jedis.close();
	}
}
