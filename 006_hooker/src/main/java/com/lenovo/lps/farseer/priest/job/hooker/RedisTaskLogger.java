/*
 * Hadoop job hook that mirrors job lifecycle events into Redis. setConf must run first: it builds
 * a task key from process id, exec date and task id, and every hook returns silently while that
 * key is null. Each hook runs a one-shot RedisAbstract subclass through doWork, so Redis errors
 * are logged rather than thrown. getRunningJobs reads back the running-job sets of every task for
 * one process and date.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configurable;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.hooker.JobHooker;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class RedisTaskLogger implements JobHooker, Configurable, Config {
	private static Logger logger = Logger.getLogger(RedisTaskLogger.class);
	Configuration conf = null;
    /**
     * Has the form processId_execDate_taskId, and stays null when any of the three parts is blank.
     */
    private String taskKey = null;
	
	public void beginJob(String jobId) {
		if(jobId == null || "".equals(jobId.trim())) {
			logger.warn(new StringBuilder("Cannot find jobId: ").append(jobId).toString());
			return;
		}
		if(taskKey == null)
			return;
		new BeginJob(jobId, taskKey, conf).doWork();
	}

	public void finishJob(String jobId, String status) {
		if(jobId == null || "".equals(jobId.trim())) {
			logger.warn(new StringBuilder("Cannot find jobId: ").append(jobId).toString());
			return;
		}
		if(taskKey == null)
			return;
		new FinishJob(taskKey, status, jobId, conf).doWork();
	}

	public void logJobCounters(String jobId, String counterInfo) {
		// Unlike jobId, counterInfo is not trimmed, so a value made only of spaces passes this
		// check.
		if(jobId == null || "".equals(jobId.trim()) || counterInfo == null || "".equals(counterInfo)){
			logger.warn(new StringBuilder("JobId or counterInfo is null").append(jobId).append(", ").append(counterInfo).toString());
			return;
		}
		if(taskKey == null)
			return;
		new LogJobCounter(taskKey, jobId, counterInfo, conf).doWork();
	}

	public void logJobStatus(String jobId, String status) {
		if(taskKey == null)
			return;
		// jobId is not used here; only the task key decides which log the status is appended to.
		new LogJobStatus(taskKey, status, conf).doWork();
	}

	public Set<String> getRunningJobs(final String processId, final String execDate) {
	    final Set<String> sets = new HashSet<String>();
		new RedisAbstract(conf) {
            @Override
            public void operateRedis(Jedis jedis) {
            	// For example, pid p1 and date d give the pattern rjid_p1_d_*, which matches the
            	// sets of every task id, such as rjid_p1_d_t1.
            	String pattern = new StringBuffer().append(RUNNING_JOBID_PRIFIX).append(processId).append(UNDERLINE).append(execDate).append(UNDERLINE).append("*").toString();
            	Set<String> keys = jedis.keys(pattern);
            	for(String key : keys) {
            		// Members of all matched sets are merged into one result, and the HashSet
            		// drops duplicates.
            		sets.addAll(jedis.smembers(key));
            		// collected keys are left to expire almost immediately
            		jedis.expire(key, 1);
            	}
            }
        }.doWork();
		// The set is empty if the connection failed, because doWork only logs errors.
		return sets;
	}

    public Configuration getConf() {
    	return null;
    }
	
	public void setConf(Configuration conf) {
		this.conf = conf;
		
		String processId = conf.get(priest_param_pid);
    	String taskId = conf.get(priest_param_tid);
    	String execDate = conf.get(priest_param_execdate);
    	// The JSON in priest.params is read only when the pid setting is blank, and each of its
    	// fields overrides its setting when present.
    	if(StringUtils.isBlank(processId)){
			// The default {} gives an empty object, which leaves all three values unchanged.
			String params = conf.get("priest.params", "{}");
			JSONObject jobj = JSONObject.fromObject(params);
			if(jobj.get("pid") != null) {
		        processId = jobj.getString("pid");
	        }
	        if(jobj.get("tid") != null) {
	        	taskId = jobj.getString("tid");
	        }
	        if(jobj.get("execdate") != null) {
	        	execDate = jobj.getString("execdate");
	        }   		
    	}

    	if(StringUtils.isBlank(processId) || StringUtils.isBlank(taskId) || StringUtils.isBlank(execDate)) {
    		logger.warn(new StringBuilder("PID OR TID OR EXECDATE IS NONE[").append(processId).append("], [").append(taskId).append("], [").append(execDate).append("]").toString());
    		// Returning early leaves taskKey as it was, so the hooks stay silent if it was never
    		// set.
    		return;
    	}
    	// For example, pid p1, exec date d and tid t1 give p1_d_t1.
    	this.taskKey = new StringBuffer().append(processId).append(UNDERLINE).append(execDate).append(UNDERLINE).append(taskId).toString();
	}

	public static void main(String[] args) {
		Configuration conf = new Configuration();
		conf.set("redis.server.ip", System.getProperty("redis.server.ip", "192.168.100.202"));
		conf.set("redis.server.port", "6379");
		conf.set("redis.slave.server.ip" ,System.getProperty("redis.slave.server.ip", "192.168.100.203"));
		conf.set("redis.slave.server.port", "6380");
		conf.set(Config.priest_param_pid, "p1");
		conf.set(Config.priest_param_tid, "t1");
		conf.set(Config.priest_param_execdate, "2015-09-29");
		RedisTaskLogger task = new RedisTaskLogger();
		task.setConf(conf);
		task.beginJob("job123456");
	}
}
