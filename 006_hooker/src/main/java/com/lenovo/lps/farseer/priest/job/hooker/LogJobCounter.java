/*
 * Stores a job's counter text in a per-task Redis hash, with the job id as the field, and renews
 * the hash's expiry on each call.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import org.apache.hadoop.conf.Configuration;

import redis.clients.jedis.Jedis;

public class LogJobCounter extends RedisAbstract implements Config {
	private String taskKey;
	private String jobId;
	private String counterInfo;
	
    public LogJobCounter(String taskKey, String jobId, String counterInfo, Configuration conf) {
    	this.taskKey = taskKey;
    	this.jobId = jobId;
    	this.counterInfo = counterInfo;
    	super.setConf(conf);
    }

	public void operateRedis(Jedis jedis) {
        String key = new StringBuffer(COUNTER_TASKID_PRIFIX).append(taskKey.trim()).toString();
        // hsetnx keeps the first value written for a job id, so later counters for the same id are
        // ignored.
        jedis.hsetnx(key, jobId, counterInfo);
        jedis.expire(key, super.getConf().getInt(REDIS_EXPIRE_PERIOD, Config.DEFAULT_EXPIRE_TIME));
	}

}
