package org.apache.hadoop.zookeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class ZkSessionManager {
	private static final Log logger = LogFactory.getLog(ZkSessionManager.class);

	private List<ZKConnectionListener> listeners = Collections.synchronizedList(new ArrayList<ZKConnectionListener>());

	public static final int TIME_OUT = 5000;
	private ZooKeeper zk;

	private final String zkHosts;
	private final int timeout;
	private final ExecutorService executor;

	private volatile boolean shutdown;

	private ZkSessionPoller poller;

	private final int zkSessionPollInterval;

	public ZkSessionManager(String connectionString, int timeout) {
		this(connectionString, timeout, Executors.newSingleThreadExecutor(), -1);
	}

	public ZkSessionManager(String connectionString, int timeout, int zkSessionPollInterval) {
		this(connectionString, timeout, Executors.newSingleThreadExecutor(), zkSessionPollInterval);
	}

	public ZkSessionManager(String connectionString, int timeout, ExecutorService executor) {
		this(connectionString, timeout, executor, -1);
	}

	public ZkSessionManager(String connectionString, int timeout, ExecutorService executor, int zkSessionPollInterval) {
		this.zkHosts = connectionString;
		this.timeout = timeout;
		this.executor = executor;
		this.zkSessionPollInterval = zkSessionPollInterval;
	}

	/**
	 * @return zk addresses
	 */
	public synchronized String getZKHosts() {
		return zkHosts;
	}

	/**
	 * Get a zookeeper instance, creating a new one if there is none or the
	 * current one has been closed.
	 * 
	 * @return the zk instance
	 */
	public synchronized ZooKeeper getZooKeeper() {
		if (shutdown) {
			throw new IllegalStateException("Cannot request a ZooKeeper after the session has been closed!");
		}

		// A new client is built when none exists, after expiry cleared it, or after it was closed.
		if ((zk == null) || (zk.getState() == ZooKeeper.States.CLOSED)) {
			try {
				zk = new ZooKeeper(zkHosts, timeout, new SessionWatcher(this));
			} catch (IOException e) {
				logger.error("IOException gettingZookeeper Instance", e);
				throw new RuntimeException(e);
			}
			// A non-positive interval, such as the -1 the shorter constructors pass, disables
			// polling.
			if (zkSessionPollInterval > 0) {
				if (poller != null) {
					// The old poller watches the old client, so it is stopped before polling the
					// new one.
					poller.stopPolling();
				}
				poller = new ZkSessionPoller(zk, zkSessionPollInterval, new SessionPollListener(zk, this));
				poller.startPolling();
			}

		} else {
			// An existing client is synced on the root so later reads see the leader's latest
			// state; the result is ignored.
			zk.sync("/", new AsyncCallback.VoidCallback() {
				@Override
				public void processResult(int rc, String path, Object ctx) {
				}
			}, this);
		}

		return zk;
	}

	/**
	 * Close any open connection to zookeeper and prevent instantiation of any
	 * further. After this method has been called, this class will no longer
	 * work (you may not use it to hand out zookeeper instances afterwards).
	 */
	public synchronized void closeSession() {
		try {
			if (zk != null) {
				try {
					zk.close();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		} finally {
			// The executor is shut down and the flag set even if close is interrupted, so the
			// manager cannot be reused.
			executor.shutdown();
			shutdown = true;
		}
	}

	/**
	 * Add a listener for connection events.
	 */
	public void addConnectionListener(ZKConnectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener for connection events.
	 */
	public void removeConnectionListener(ZKConnectionListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners(WatchedEvent event) {
		notifyState(event.getState());
	}

	private void notifyState(final Watcher.Event.KeeperState state) {
		// Listeners run one event at a time on the executor; once closeSession shut it down,
		// submit rejects new events.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				if (state == Watcher.Event.KeeperState.Expired) {
					// Iterating a synchronized list without holding its lock can fail if listeners
					// are added or removed concurrently.
					for (ZKConnectionListener listener : listeners) {
						listener.expired();
					}
					// Clearing the client makes the next getZooKeeper build a fresh session; a
					// client that is still open is kept, under the manager's lock.
					synchronized (ZkSessionManager.this) {
						if (zk != null && zk.getState() == ZooKeeper.States.CLOSED) {
							zk = null;
						}
					}
				} else if (state == Watcher.Event.KeeperState.SyncConnected) {
					for (ZKConnectionListener listener : listeners) {
						listener.syncConnected();
					}
				} else if (state == Watcher.Event.KeeperState.Disconnected) {
					for (ZKConnectionListener listener : listeners) {
						listener.disconnected();
					}
				}
			}
		});
	}

	/*
	 * a handler to deal with session expiration (only handles implicit session
	 * expiration)
	 */
	private static class SessionPollListener implements ZKConnectionListener {
		private final ZooKeeper zk;
		private final ZkSessionManager sessionManager;

		private SessionPollListener(ZooKeeper zk, ZkSessionManager sessionManager) {
			this.zk = zk;
			this.sessionManager = sessionManager;
		}

		@Override
		public void syncConnected() {
		}

		@Override
		public void expired() {
			logger.info("Session expiration has been detected. Notifying all connection listeners and cleaning up ZooKeeper State");

			// Listeners are notified before the stale client is closed; the manager then recreates
			// the client on next request.
			sessionManager.notifyState(Watcher.Event.KeeperState.Expired);
			try {
				zk.close();
			} catch (InterruptedException e) {
				logger.warn("An InterruptedException was detected while attempting to close a ZooKeeper instance; ignoring because we're shutting it down anyway");
			}

		}

		@Override
		public void disconnected() {

		}
	}

	private static class SessionWatcher implements org.apache.zookeeper.Watcher {
		private final ZkSessionManager manager;

		private SessionWatcher(ZkSessionManager manager) {
			this.manager = manager;
		}

		@Override
		public void process(WatchedEvent event) {
			manager.notifyListeners(event);
		}
	}

}
