/*
 * Records a job as running by adding its id to a Redis set named by the running-job prefix plus
 * the task key, using the connect, operate and release cycle of RedisAbstract.
 */
package com.lenovo.lps.farseer.priest.job.hooker;

import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class BeginJob extends RedisAbstract implements Config {
    private static Logger logger = Logger.getLogger(BeginJob.class);
    private String jobId;
    private String taskKey;


    public BeginJob(String jobId, String taskKey, Configuration conf) {
        this.jobId = jobId;
        this.taskKey = taskKey;
        super.setConf(conf);
    }

    @Override
    public void operateRedis(Jedis jedis) {
        try {
            // Errors are logged here, so a failed add never reaches the handler in doWork.
            jedis.sadd(new StringBuffer(RUNNING_JOBID_PRIFIX).append(taskKey).toString(), jobId);
        }catch (Exception e) {
            logger.error(jobId, e);
        }
    }
}
