/*
 * Removes a finished job's id from the same running-job set that BeginJob adds it to, so the set
 * tracks jobs that have begun but not yet finished.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import org.apache.hadoop.conf.Configuration;

import redis.clients.jedis.Jedis;

public class FinishJob extends RedisAbstract implements Config {
	private String taskKey;
	private String status;
	private String jobId;

	public FinishJob(String taskKey, String status, String jobId, Configuration conf) {
		this.taskKey = taskKey;
		this.status = status;
		this.jobId = jobId;
		super.setConf(conf);
	}

	@Override
	public void operateRedis(Jedis jedis) {
		jedis.srem(new StringBuffer(RUNNING_JOBID_PRIFIX).append(taskKey).toString(), jobId);
	}
}
