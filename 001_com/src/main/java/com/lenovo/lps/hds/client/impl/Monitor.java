/*
 * Keeps this client's view of which thumbnail and queue servers are live, and optionally of its
 * pushed configuration, by watching ZooKeeper nodes. The constructor gets a ZooKeeper session,
 * either reused from a cached DFS client on the same hosts or newly opened, and initExclusive then
 * starts asynchronous reads on /Thumbnails, /Queues and, when autoConfig is set,
 * /configs/<specNode>. Each inner watcher serves as both the watch and the result callback, so
 * every change notification re-issues the read, which re-arms the one-shot ZooKeeper watch and
 * passes the result into the shared selector fields or into ClientImpl. ExclusiveWatcher rebuilds
 * the session and re-arms all watches after expiry.
 */
package com.lenovo.lps.hds.client.impl;

import com.lenovo.lps.hds.client.log.APILogger;
import com.lenovo.lps.hds.shared.hash.ConsistentHashSelector;
import net.rubyeye.xmemcached.HashAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.DFSClient;
import org.apache.hadoop.hdfs.ZKDFSClient;
import org.apache.hadoop.zookeeper.ZkSessionManager;
import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class Monitor {

	private static final String ZK_CONFIG_PATH = "/configs";
	private static final String ZK_THUMBNAIL_PATH = "/Thumbnails";
	private static final String ZK_QUEUE_PATH = "/Queues";

	private ZkSessionManager zkManager = null;
	private ZooKeeper zk = null;
	private ClientImpl clientImpl = null;
	private String clientMD5 = null;
	private static final String SEP = "/";

	private String zkServer = null;

	private String configNode = null;

	private ConsistentHashSelector extraSelector = null;
	private ConsistentHashSelector preExtraQueueSelector = null;
	private ThumbnailWatcher twatcher = null;
	private QueueWatcher qwatcher = null;
	private ConfigWatcher cwatcher = null;

	private ExclusiveWatcher ewatcher = null;

	private boolean autoConfig;

	private int excZKSessionTimeout = 0;

	public Monitor(String zkServer, String specNode, ClientImpl clientImpl,
			String md5, Map<String, DFSClient> fsCache, boolean autoConfig,
			Map<String, Configuration> clusterConfigs) throws Exception {
		this.clientImpl = clientImpl;
		this.clientMD5 = md5;
		this.zkServer = zkServer;
		this.autoConfig = autoConfig;

		Iterator<Map.Entry<String, DFSClient>> it = fsCache.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, DFSClient> entry = it.next();
			ZKDFSClient client = (ZKDFSClient) entry.getValue();
			// Sessions are matched by exact string equality of the host list, so the same ensemble
			// written in another form opens a second session.
			if (client.dwnn.getZKManager().getZKHosts().equals(zkServer)) {

				zkManager = client.dwnn.getZKManager();
				zk = zkManager.getZooKeeper();
				ewatcher = new ExclusiveWatcher();
				// The borrowed session's timeout is recorded so that a session rebuilt after
				// expiry gets the same lifetime.
				excZKSessionTimeout = zk.getSessionTimeout();
				zk.register(ewatcher);
				break;
			}
		}

		if (zkManager == null) {
			// get average zk timeout
			int totalTimeout = 0;
			int i = 0;
			Iterator<Entry<String, Configuration>> configIter = clusterConfigs
					.entrySet().iterator();
			while (configIter.hasNext()) {
				Entry<String, Configuration> config = configIter.next();
				totalTimeout += config.getValue().getInt("zk.session.timeout",
						5000);
				i++;
			}
			// Integer mean over all cluster configs, with 5000 ms for a missing key; for example,
			// 4000 and 5001 give 9001 / 2 = 4500.
			excZKSessionTimeout = totalTimeout / i;
			zkManager = new ZkSessionManager(zkServer, excZKSessionTimeout);
			zk = zkManager.getZooKeeper();
			ewatcher = new ExclusiveWatcher();
			zk.register(ewatcher);
		}

		twatcher = new ThumbnailWatcher();
		qwatcher = new QueueWatcher();
		cwatcher = new ConfigWatcher();

		// For a specNode of "a" this yields "/configs/a".
		configNode = new StringBuilder(ZK_CONFIG_PATH).append(SEP)
				.append(specNode).toString();

		// init exclusive
		initExclusive();

		// The hook reads zkManager at JVM exit, so it closes whichever session is current at that
		// point, including one borrowed from a DFS client.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				if (zkManager != null) {
					zkManager.closeSession();
				}
			}
		});
	}

	private void initExclusive() {
		// Results arrive later on the ZooKeeper event thread, so both selectors stay null until
		// the first successful reply.
		zk.getChildren(ZK_THUMBNAIL_PATH, twatcher, twatcher, null);
		zk.getChildren(ZK_QUEUE_PATH, qwatcher, qwatcher, null);
		if (autoConfig) {
			zk.getData(configNode, cwatcher, cwatcher, null);
		}
	}

	/**
	 * Used only for logging; it leaves a trailing comma, so [a, b] becomes "[a,b,]" and an empty
	 * list becomes "[]".
	 */
	private static String printList(List<String> list) {
		StringBuilder builder = new StringBuilder("[");
		for (String str : list) {
			builder.append(str).append(",");
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Returns null until the first successful /Thumbnails read has built extraSelector; after that
	 * the selector picks one child name for the path.
	 */
	public String getThumbnailsServer(String path) {
		if (extraSelector != null)
			return extraSelector.getSessionByKey(path);
		else
			return null;
	}

	/**
	 * Returns null until the first successful /Queues read.
	 */
	public String getImageQueueServer(String path) {
		if (this.preExtraQueueSelector != null)
			return this.preExtraQueueSelector.getSessionByKey(path);
		else
			return null;
	}

	private class ExclusiveWatcher implements Watcher {
		public void process(WatchedEvent event) {
			if (event.getType() == EventType.None
					&& event.getState() == KeeperState.Expired) {
				// Only an expired session whose client is already closed is rebuilt; the new
				// session uses excZKSessionTimeout and registers the same ewatcher so that later
				// expiries are handled too, and initExclusive re-arms the watches, which ended
				// with the old session.
				if (zk.getState() == ZooKeeper.States.CLOSED) {
					APILogger
							.info("Exclusive Zookeeper Client Session is expired, we must to rebuild new Zookeeper Session!");
					zkManager.closeSession();
					zkManager = new ZkSessionManager(zkServer,
							excZKSessionTimeout);
					zk = zkManager.getZooKeeper();
					zk.register(ewatcher);
					// get reconnected, then re-watch the path
					initExclusive();
				}
			} else if (event.getState() == KeeperState.Disconnected) {
				// Disconnection is only logged, because the ZooKeeper client reconnects by itself
				// and the session survives if that happens within the timeout.
				APILogger
						.info("Exclusive Zookeeper Client connection disconnet, ZK Client will reconnect and session lifecycle is "
								+ excZKSessionTimeout + " ms");
			} else if (event.getType() == EventType.None
					&& event.getState() == KeeperState.SyncConnected) {
				APILogger
						.info("Exclusive Zookeeper Client connection connect, do nothing here");
			}
		}
	}

	private class ThumbnailWatcher implements Watcher,
			AsyncCallback.ChildrenCallback {

		@Override
		public void processResult(int rc, String path, Object ctx,
				List<String> children) {
			// A non-zero rc or a null list leaves the current selector untouched, so routing keeps
			// using the last known server set.
			if (children != null && rc == 0) {
				if (extraSelector == null) {
					// The first result creates the selector; later results rebuild the same
					// instance in place with KETAMA hashing, so getThumbnailsServer keeps reading
					// one object.
					extraSelector = new ConsistentHashSelector(children);
				} else {
					extraSelector.buildMap(children, HashAlgorithm.KETAMA_HASH);
				}
				APILogger.info("Received Thumbnail server:"
						+ Monitor.printList(children));
			} else {
				APILogger
						.error("QueueWatcher callback error happen, rc=" + rc);
			}

		}

		@Override
		public void process(WatchedEvent event) {
			if (event.getType() == EventType.NodeChildrenChanged) {
				APILogger.info("Zookeeper path [" + event.getPath()
						+ "]'s children has been changed");
				// ZooKeeper watches fire once, so the read is re-issued with this watcher both to
				// fetch the new children and to arm the next notification.
				zk.getChildren(ZK_THUMBNAIL_PATH, this, this, null);
			}
		}
	}

	private class QueueWatcher implements Watcher,
			AsyncCallback.ChildrenCallback {

		@Override
		public void processResult(int rc, String path, Object ctx,
				List<String> children) {
			if (children != null && rc == 0) {
				if (preExtraQueueSelector == null) {
					// Created on the first result and rebuilt in place after that, in the same way
					// as the thumbnail selector.
					preExtraQueueSelector = new ConsistentHashSelector(children);
				} else {
					preExtraQueueSelector.buildMap(children,
							HashAlgorithm.KETAMA_HASH);
				}
				APILogger.info("Received Queue server:"
						+ Monitor.printList(children));
			} else {
				APILogger
						.error("QueueWatcher callback error happen, rc=" + rc);
			}

		}

		@Override
		public void process(WatchedEvent event) {

			if (event.getType() == EventType.NodeChildrenChanged) {
				APILogger.info("Zookeeper path [" + event.getPath()
						+ "]'s children has been changed");
				zk.getChildren(ZK_QUEUE_PATH, this, this, null);
			}
		}

	}

	private class ConfigWatcher implements Watcher, AsyncCallback.DataCallback {

		@Override
		public void process(WatchedEvent event) {
			if (event.getType() == EventType.NodeDataChanged
					|| event.getType() == EventType.NodeCreated) {
				APILogger.info("Zookeeper path [" + event.getPath()
						+ "] has been changed or created");
				// The fresh getData both delivers the new bytes to processResult and sets the next
				// watch on configNode.
				zk.getData(configNode, this, this, null);
			}
		}

		@Override
		public void processResult(int rc, String path, Object ctx,
				byte[] data, Stat stat) {
			if (data != null && rc == 0) {
				DataInputStream din = null;
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(data);
					din = new DataInputStream(in);
					ClientConfig config = new ClientConfig();
					// Fills the config from the node's bytes, including the MD5 compared below;
					// when clientMD5 is null the else branch always runs and no reload happens.
					config.readFields(din);
					// not equal current md5 means need to update
					if (null != clientMD5 && !clientMD5.equals(config.getMD5())) {
						APILogger.info("Start reload new client config!");
						// The MD5 is stored last, so if reload or saveToLocal throws, the old MD5
						// remains and the next notification with the same config tries again.
						clientImpl.reload(config);
						clientImpl.saveToLocal(config);
						clientMD5 = config.getMD5();
						APILogger.info("Reload new client config successfully!");
					} else {
						APILogger
								.info("Received config at ["
										+ path
										+ "] is same as local, no need to change!");
					}
				} catch (KeeperException e) {
					APILogger.error("Reset Config watcher error on [" + path
							+ "] on ", e);
				} catch (Exception e) {
					APILogger.error("Read ZK Callback byte array error!", e);
				} finally {
					try {
						din.close();
					} catch (IOException e) {
						APILogger
								.error("Close ZK Callback byte array error!", e);
					}
				}
			} else {
				APILogger.error("ConfigWatcher callback error happen, rc=" + rc);
			}

		}
	}

}
