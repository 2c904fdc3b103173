/*
 * Base for one-shot Redis operations: a subclass supplies operateRedis, and doWork opens a client
 * from the configuration, runs the operation and then closes the client. Errors are logged and not
 * thrown, so callers never see a failure.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public abstract class RedisAbstract {
	private static Logger logger = Logger.getLogger(RedisAbstract.class);
	private Jedis redis;
    private Configuration conf;
    
	public RedisAbstract() {
		
	}
	
    public RedisAbstract(Configuration conf) {
    	this.conf = conf;
    }
	
    public void setConf(Configuration conf) {
    	this.conf = conf;
    }
    
	public Configuration getConf() {
    	return conf;
    }

	public void connect() {
		try {
			// Any throwable is logged and leaves redis null on a fresh instance, and doWork checks
			// for that.
			redis = RedisManager.getRedis(conf);
		} catch (Throwable e) {
			logger.error(e);
		}
    }
    
    public void doWork() {
        try {
        	connect();
        	if(redis == null) {
        		logger.error("Cannot get redis instance, please contact administor.");
        		return;
        	}
        	operateRedis(redis);
        } catch (Exception e) {
            logger.error("Dowork!", e);
        } finally {
            // release runs even after a failed operation, so the client is closed either way.
            release();
        }
    }	
    
    public abstract void operateRedis(Jedis jedis);

	public void release() {
		try {
			if(redis != null)
				redis.close();
		} catch (Throwable e) {
			logger.error(e);
		}		
	}
}
