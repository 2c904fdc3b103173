/*
 * Shared constants for the hook classes: Redis key prefixes that are joined with a task key, the
 * configuration names that RedisTaskLogger reads, and the expiry setting with its default.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

interface Config {

	public final static String RUNNING_JOBID_PRIFIX = "rjid_";
	public final static String COMPLETED_JOBID_PRIFIX = "cjid_";
	public final static String COUNTER_TASKID_PRIFIX = "cnt_";
	public final static String LOG_TASKID_PRIFIX= "tlog_";
	
	public final static String UNDERLINE = "_";
	public final static String TERMINAL = "\n";
	
	public final static String priest_param_tid = "priest_param_tid";
	public final static String priest_param_execdate = "priest_param_execdate";
	public final static String priest_param_pid = "priest_param_pid";
	
	public final static String redis_servers = "redis_servers";
	
	/**
	 * Seven days in seconds: 7*24*3600 = 604800.
	 */
	public final static int DEFAULT_EXPIRE_TIME = 7*24*3600;
	public final static String REDIS_EXPIRE_PERIOD = "redis.expire.period";
}
