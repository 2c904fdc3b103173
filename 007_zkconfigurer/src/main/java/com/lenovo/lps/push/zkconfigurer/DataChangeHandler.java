/*
 * Fans ZooKeeper data-change events out to registered subscribers. addSubscribe groups each target
 * object and field name by path. When ZkClient reports a change on a path, handleDataChange passes
 * each subscriber's target, field and the new Data to DataUtils.setVlaue, then notifies its
 * listener if one was given. Deletions are ignored.
 */
package com.lenovo.lps.push.zkconfigurer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.I0Itec.zkclient.IZkDataListener;

class DataChangeHandler implements IZkDataListener {

	/**
	 * Identity is the target object plus the field name, both compared by reference. The listener
	 * takes no part, so adding an equal pair again keeps the first listener.
	 */
	private static class SubscriberInfo {
		Object targetObject;
		String fieldName;
		ConfigChangeListener configChangeListener;

		public SubscriberInfo(Object targetObject, String fieldName,
				ConfigChangeListener configChangeListener) {
			this.targetObject = targetObject;
			this.fieldName = fieldName;
			this.configChangeListener = configChangeListener;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((fieldName == null) ? 0 : fieldName.hashCode());
			result = prime * result
					+ ((targetObject == null) ? 0 : targetObject.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SubscriberInfo other = (SubscriberInfo) obj;
			return this.targetObject == other.targetObject
					&& this.fieldName == other.fieldName;
		}

	}

	/**
	 * Keyed by the path exactly as passed to addSubscribe, which creates each set on first use.
	 */
	private Map<String, Set<SubscriberInfo>> subscribers = new HashMap<String, Set<SubscriberInfo>>();

	public DataChangeHandler() {
		super();
	}

	public synchronized void addSubscribe(String zkPath, Object targetObject,
			String fieldName, ConfigChangeListener configChangeListener) {
		Set<SubscriberInfo> pathSubscribers = subscribers.get(zkPath);
		if (pathSubscribers == null) {
			pathSubscribers = new HashSet<SubscriberInfo>();
			subscribers.put(zkPath, pathSubscribers);
		}

		pathSubscribers.add(new SubscriberInfo(targetObject, fieldName,
				configChangeListener));
	}

	@Override
	public void handleDataChange(String zkPath, Object obj) throws Exception {
		Set<SubscriberInfo> pathSubscribers = subscribers.get(zkPath);
		if (pathSubscribers == null) {
			return;
		}
		// Payloads that are not Data are skipped. The listener gets the raw payload and is called
		// only after that subscriber's field update.
		if (obj instanceof Data) {
			Data data = (Data) obj;
			for (SubscriberInfo subscriber : pathSubscribers) {
				DataUtils.setVlaue(subscriber.targetObject,
						subscriber.fieldName, data);
				if (subscriber.configChangeListener != null) {
					subscriber.configChangeListener.configChanged(zkPath, obj,
							subscriber.fieldName);
				}
			}

		}

	}

	@Override
	public void handleDataDeleted(String zkpath) throws Exception {

	}

}
