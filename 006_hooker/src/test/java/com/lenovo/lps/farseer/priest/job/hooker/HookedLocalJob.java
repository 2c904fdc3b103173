package com.lenovo.lps.farseer.priest.job.hooker;

import java.io.File;
import java.io.FileWriter;
import java.util.Set;

import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RunningJob;
import org.apache.hadoop.mapreduce.hooker.JobHooker;

import redis.clients.jedis.Jedis;

/**
 * Example that does the patched Hadoop's part: runs an identity job in Hadoop 0.20.2 local mode
 * and calls RedisTaskLogger's hooks around it.
 */
public class HookedLocalJob {
	/** Runs the job; returns the running jobs that Redis held while it ran. */
	public static Set<String> run(JobConf conf, String pid, String execDate) throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "hooked-job-" + System.nanoTime());
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, "in.txt"));
		writer.write("first line\nsecond line\n");
		writer.close();
		conf.set("mapred.job.tracker", "local");
		conf.set("fs.default.name", "file:///");
		FileInputFormat.setInputPaths(conf, new Path(dir.getPath(), "in.txt"));
		FileOutputFormat.setOutputPath(conf, new Path(dir.getPath(), "out"));

		RedisTaskLogger logger = new RedisTaskLogger();
		logger.setConf(conf);
		JobHooker hooker = logger;
		RunningJob job = new JobClient(conf).submitJob(conf);
		String jobId = job.getID().toString();
		hooker.beginJob(jobId);
		hooker.logJobStatus(jobId, "RUNNING");
		Set<String> running = hooker.getRunningJobs(pid, execDate);
		job.waitForCompletion();
		String status = job.isSuccessful() ? "SUCCEEDED" : "FAILED";
		hooker.logJobCounters(jobId, job.getCounters().toString());
		hooker.logJobStatus(jobId, status);
		hooker.finishJob(jobId, status);
		FileUtil.fullyDelete(dir);
		return running;
	}

	public static void main(String[] args) throws Exception {
		JobConf conf = new JobConf();
		conf.set("redis.server.ip", "127.0.0.1");
		conf.set("redis.server.port", "6379");
		conf.set("priest.params", "{\"pid\":\"p1\",\"tid\":\"t1\",\"execdate\":\"2015-09-29\"}");
		System.out.println("running jobs: " + run(conf, "p1", "2015-09-29"));
		Jedis jedis = new Jedis("127.0.0.1", 6379);
		System.out.println("tlog_p1_2015-09-29_t1:\n" + jedis.get("tlog_p1_2015-09-29_t1"));
		System.out.println("cnt_p1_2015-09-29_t1: " + jedis.hgetAll("cnt_p1_2015-09-29_t1"));
		jedis.close();
	}
}
