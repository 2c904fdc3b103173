package com.lenovo.lps.farseer.priest.job.hooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapred.JobConf;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** RedisTaskLogger on Redis at 127.0.0.1:6379. */
public class RedisTaskLoggerTest {
	private final String pid = "test" + System.nanoTime();
	private Jedis jedis;

	@Before
	public void setUp() {
		jedis = new Jedis("127.0.0.1", 6379);
	}

	@After
	public void tearDown() {
		for (String key : jedis.keys("*" + pid + "*")) {
			jedis.del(key);
		}
		jedis.close();
	}

	private <T extends Configuration> T redisConf(T conf) {
		conf.set("redis.server.ip", "127.0.0.1");
		conf.set("redis.server.port", "6379");
		return conf;
	}

	@Test
	public void hooksRecordALocalJob() throws Exception {
		JobConf conf = redisConf(new JobConf());
		conf.set("priest.params", "{\"pid\":\"" + pid + "\",\"tid\":\"t1\",\"execdate\":\"2015-10-01\"}");
		Set<String> running = HookedLocalJob.run(conf, pid, "2015-10-01");

		String taskKey = pid + "_2015-10-01_t1";
		assertEquals(1, running.size());
		String jobId = running.iterator().next();
		assertTrue(jobId.startsWith("job_local_"));
		assertEquals("RUNNING\nSUCCEEDED\n", jedis.get("tlog_" + taskKey));
		Map<String, String> counters = jedis.hgetAll("cnt_" + taskKey);
		assertEquals(1, counters.size());
		assertTrue(counters.get(jobId).contains("Map input records=2"));
		assertEquals(Long.valueOf(0), jedis.scard("rjid_" + taskKey));
		assertTrue(jedis.ttl("tlog_" + taskKey) > 600000);
	}

	@Test
	public void taskKeyFromDirectParamsBeforeJsonAndNoWritesWithoutAllThree() {
		Configuration conf = redisConf(new Configuration());
		conf.set(Config.priest_param_pid, pid);
		conf.set(Config.priest_param_tid, "t2");
		conf.set(Config.priest_param_execdate, "d2");
		conf.set("priest.params", "{\"pid\":\"other\",\"tid\":\"t9\",\"execdate\":\"d9\"}");
		RedisTaskLogger logger = new RedisTaskLogger();
		logger.setConf(conf);
		logger.beginJob("job_1");
		assertTrue(jedis.sismember("rjid_" + pid + "_d2_t2", "job_1"));

		conf = redisConf(new Configuration());
		conf.set(Config.priest_param_pid, pid);
		conf.set(Config.priest_param_execdate, "d3");
		logger = new RedisTaskLogger();
		logger.setConf(conf);
		logger.beginJob("job_2");
		logger.logJobStatus("job_2", "RUNNING");
		assertEquals(1, jedis.keys("*" + pid + "*").size());
	}

	@Test
	public void mainsUseRedisNamedBySystemProperties() {
		System.setProperty("redis.server.ip", "127.0.0.1");
		System.setProperty("redis.slave.server.ip", "127.0.0.1");
		jedis.del("77", "rjid_p1_2015-09-29_t1");
		RedisManager.main(new String[0]);
		RedisTaskLogger.main(new String[0]);
		assertEquals("55", jedis.get("77"));
		assertTrue(jedis.sismember("rjid_p1_2015-09-29_t1", "job123456"));
		jedis.del("77", "rjid_p1_2015-09-29_t1");
	}
}
