/*
 * Appends one status line to a per-task Redis string, so repeated calls build a newline-separated
 * log, and resets its expiry each time.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import org.apache.hadoop.conf.Configuration;

import redis.clients.jedis.Jedis;

public class LogJobStatus extends RedisAbstract implements Config {
	private String taskKey;
	private String status;
	
    public LogJobStatus(String taskKey, String status, Configuration conf) {
    	this.taskKey = taskKey;
    	this.status = status;
    	super.setConf(conf);
    }

	public void operateRedis(Jedis jedis) {
        String key = new StringBuffer(LOG_TASKID_PRIFIX).append(taskKey).toString();
        jedis.append(key, new StringBuffer().append(status).append(TERMINAL).toString());
        // The expiry restarts on every append, so the log lasts the configured period, seven days
        // by default, after the last status.
        jedis.expire(key, super.getConf().getInt(REDIS_EXPIRE_PERIOD, Config.DEFAULT_EXPIRE_TIME));
	}

}
