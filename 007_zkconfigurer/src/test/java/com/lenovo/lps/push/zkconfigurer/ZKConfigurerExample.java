package com.lenovo.lps.push.zkconfigurer;

import java.util.Arrays;
import java.util.List;

import org.apache.curator.test.TestingServer;

/** Example: saves, reads, subscribes to and deletes config values on an in-process ZooKeeper. */
public class ZKConfigurerExample {
	private int timeout;

	public static void main(String[] args) throws Exception {
		TestingServer server = new TestingServer();
		DataManager manager = new DataManager(server.getConnectString());
		manager.savaValue("lps.push.timeout", 30, "seconds");
		manager.savaValue("lps.push.hosts", Arrays.asList("a", "b"));

		ZKConfigurer configurer = new ZKConfigurer(server.getConnectString());
		configurer.addDefaultValue("lps.push.retries", "3");
		System.out.println("timeout=" + configurer.getValue("lps.push.timeout", Integer.class)
				+ " hosts=" + configurer.getValue("lps.push.hosts", List.class)
				+ " retries=" + configurer.getValue("lps.push.retries", Integer.class));

		ZKConfigurerExample target = new ZKConfigurerExample();
		configurer.subscibe("lps.push.timeout", target, "timeout", new ConfigChangeListener() {
			public void configChanged(String zkPath, Object data, String fieldName) {
				System.out.println(zkPath + " changed, " + fieldName + " is now " + ((Data) data).getValue());
			}
		});
		manager.savaValue("lps.push.timeout", 60);
		Thread.sleep(1000);
		System.out.println("field timeout=" + target.timeout);

		manager.delete("/lps/push/timeout");
		System.out.println("after delete: " + configurer.getValue("lps.push.timeout", Integer.class));
		server.close();
	}
}
