/*
 * Writes and removes configuration nodes on a ZooKeeper server. savaValue turns a dotted key into
 * a node path and creates the node and its parents if missing. It then wraps the value and
 * description in a Data object and writes it with Java serialization.
 */
package com.lenovo.lps.push.zkconfigurer;

import com.google.gson.Gson;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.SerializableSerializer;
import org.I0Itec.zkclient.serialize.ZkSerializer;

public class DataManager {
	private static final ZkSerializer serializer = new SerializableSerializer();
	private ZkClient zkClient;

	/**
	 * Construct client and connect to ZooKeeper server
	 * 
	 * @param zkAddress
	 *            ZooKeeper server address
	 */
	public DataManager(String zkAddress) {
		zkClient = new ZkClient(zkAddress, 3000);
		zkClient.setZkSerializer(serializer);
	}

	/**
	 * Save a config to ZooKeeper server
	 * 
	 * @param path
	 *            use dot as path separator, eg "lps.name"
	 * @param value
	 * @param description
	 *            description of the value
	 */
	public void savaValue(String path, Object value, String description) {
		String zkPath = PathUtils.toZkPath(path);
		if (!zkClient.exists(zkPath)) {
			zkClient.createPersistent(zkPath, true);
		}
		Data data = new Data();
		data.setDescription(description);

		// value must be non-null. A String is stored as-is; any other object, boxed numbers
		// included, is stored as Gson JSON, so a List of 1 and 2 becomes [1,2].
		if (value.getClass().isPrimitive() || value instanceof String) {
			data.setValue(value.toString());
		} else {
			Gson gson = new Gson();
			data.setValue(gson.toJson(value));
		}

		zkClient.writeData(zkPath, data);
	}

	public void savaValue(String path, Object value) {
		this.savaValue(path, value, null);
	}

	/**
	 * Remove config from ZooKeeper server
	 * 
	 * @param zkPath
	 */
	public void delete(String zkPath) {
		// Takes a slash path such as /lps/name, not a dotted key.
		zkClient.delete(zkPath);
	}
}
