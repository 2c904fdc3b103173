/*
 * Assigns each user one cluster from that user's list and periodically moves the user to the
 * cluster that reports the lowest loading. load, called from the constructor, reconciles the
 * shared DFS client map with the cluster configs and resets every user's Loading entry; run,
 * scheduled on one background thread, updates those entries; getCluster reads them. A read-write
 * lock guards loadingCache and users, so lookups can run together while load or run hold the lock
 * exclusively.
 */
package com.lenovo.lps.hds.client.impl.balancer;

import com.lenovo.lps.hds.client.log.APILogger;
import com.lenovo.lps.hds.shared.client.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.DFSClient;
import org.apache.hadoop.hdfs.ZKDFSClient;

public class LoadBalancer implements Runnable, Balancer {

	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Keyed by user name; holds the cluster that getCluster returns.
	 */
	private final Map<String, Loading> loadingCache = new HashMap<String, Loading>();
	private Map<String, UserInfo> users = null;
	private Map<String, DFSClient> fsCache = null;
	private final ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(
			1);

	private static final int RUN_INTERVAL = 5 * 60;
	private static final int RUN_DELAY = 5;

	public LoadBalancer(Map<String, DFSClient> fsCache,
			Map<String, UserInfo> userInfo,
			Map<String, Configuration> clusterConfigs) throws IOException {

		this.fsCache = fsCache;
		// load runs before scheduling, so users is non-null when run first fires.
		load(userInfo, clusterConfigs);
		// Times are in seconds: the first run comes 5 s after construction, and each later run
		// starts 300 s after the previous one ends.
		service.scheduleWithFixedDelay(this, RUN_DELAY, RUN_INTERVAL,
				TimeUnit.SECONDS);
	}

	/**
	 * Drops clients for clusters no longer configured, opens clients for new ones on the master
	 * namenode that ZooKeeper at dfs.nnc.zkserver names, then resets every user to the first cluster in its list.
	 */
	public final void load(Map<String, UserInfo> user,
			Map<String, Configuration> clusterConfigs) throws IOException {
		Lock writeLock = lock.writeLock();
		try {
			writeLock.lock();

			// clear up old fsCache
			for (String oldClientKey : new ArrayList<String>(fsCache.keySet())) {
				// close old client
				if (clusterConfigs.get(oldClientKey) == null) {
					fsCache.get(oldClientKey).close();
					fsCache.remove(oldClientKey);
				}
			}

			// add new client
			for (Entry<String, Configuration> entry : clusterConfigs.entrySet()) {
				if (!fsCache.containsKey(entry.getKey())) {
					Configuration config = entry.getValue();
					// the namenode is found through ZooKeeper at dfs.nnc.zkserver
					DFSClient dfs = new ZKDFSClient(config);
					fsCache.put(entry.getKey(), dfs);
				}
			}

			// Earlier balancing results are dropped, so after a reload each user starts on the
			// first cluster in its list until the next run.
			loadingCache.clear();
			users = null;
			users = user;
			for (UserInfo u : users.values()) {
				loadingCache.put(u.getUserName(), new Loading(u.getCluster()
						.get(0)));
			}
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public String getCluster(String path, String userName) {
		Lock readLock = lock.readLock();
		try {
			readLock.lock();
			Loading loading = loadingCache.get(userName);
			if (loading == null) {
				return null;
			}
			return loading.getClusterName();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void run() {
		// Holds one loading value per cluster for this run only; the value fetched for the first
		// user to reach a cluster is reused for later users, who get no getLoading call of their
		// own.
		Map<String, Long> clusterCache = new HashMap<String, Long>();
		Lock writeLock = lock.writeLock();
		try {
			writeLock.lock();
			for (UserInfo user : users.values()) {
				List<String> clusterNames = user.getCluster();
				// -1 means no cluster has answered yet, and if none answers the user keeps the
				// previous assignment. Example: A=30 then B=10 picks A and then B; a tie keeps the
				// earlier cluster because the test is strict.
				long lowestLoading = -1;
				for (String cluster : clusterNames) {
					try {
						long currentLoading = 0;
						if (!clusterCache.containsKey(cluster)) {
							ZKDFSClient client = (ZKDFSClient) fsCache.get(cluster);
							// without a connected client the cluster is skipped
							if (client != null
									&& client.requestrwnn() != null) {
								currentLoading = (client.getLoading(user
										.getUserName()));
								clusterCache.put(cluster, currentLoading);
							} else {
								continue;
							}
						} else {
							currentLoading = clusterCache.get(cluster);
						}
						Loading loading = loadingCache.get(user.getUserName());

						// keep the cluster with the lowest loading
						if (lowestLoading < 0 || currentLoading < lowestLoading) {
							lowestLoading = currentLoading;
							loading.setLoadCount(currentLoading);
							loading.setClusterName(cluster);
							loadingCache.put(user.getUserName(), loading);
						}
					} catch (Exception e) {
						APILogger.error("Get loading information from "
								+ cluster + " error!", e);
					}
				}
			}
		} finally {
			writeLock.unlock();
			clusterCache.clear();
		}

	}

}
