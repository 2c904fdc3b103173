/*
 * Reads configuration values from ZooKeeper with local fallbacks and binds object fields to live
 * nodes. Keys are normalized by PathUtils.toZkPath, so dotted keys and slash paths address the
 * same entry both in ZooKeeper and in the defaults. getValue prefers the node's Data value and
 * otherwise uses the defaults. subscibe sets the field once, then registers it with a
 * DataChangeHandler that every instance shares, so later changes reach it. Failures surface as
 * ConfigException.
 */
package com.lenovo.lps.push.zkconfigurer;

import java.util.Map;
import java.util.Properties;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.SerializableSerializer;
import org.I0Itec.zkclient.serialize.ZkSerializer;

public class ZKConfigurer {
	private static final ZkSerializer serializer = new SerializableSerializer();
	/**
	 * Static, so subscriptions from all configurers share one subscriber map and one listener
	 * object.
	 */
	private static final DataChangeHandler changeHandler = new DataChangeHandler();

	private ZkClient zkClient;

	/**
	 * Keyed by normalized path, so the key "lps.name" is stored under "/lps/name".
	 */
	private Properties defaultValues = new Properties();

	/**
	 * 
	 * @param zkAddress
	 *            ZooKeeper server address
	 */
	public ZKConfigurer(String zkAddress) {
		zkClient = new ZkClient(zkAddress, 3000);
		zkClient.setZkSerializer(serializer);
	}

	public ZKConfigurer(String zkAddress, Map<String, String> defaultValues) {
		this(zkAddress);
		addDefaultValues(defaultValues);
	}

	/**
	 * Get config by key, falling back to the default values
	 * 
	 * @param path
	 *            key
	 * @param valueClass
	 *            type of value
	 * @return the value of key
	 * @throws ConfigException
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String path, Class<T> valueClass) {
		try {
			String zkPath = PathUtils.toZkPath(path);
			String valueStr = null;
			if (zkClient.exists(zkPath)) {
				Data data = zkClient.readData(zkPath);
				if (data != null) {
					valueStr = data.getValue();
				}
			}
			// Also reached when the node holds Data whose value is null. If no default exists
			// either, null is passed to DataUtils.toTargetType.
			if (valueStr == null) {
				valueStr = defaultValues.getProperty(zkPath);
			}
			return (T) DataUtils.toTargetType(valueClass, valueStr);
		} catch (Exception e) {
			throw new ConfigException(e);
		}
	}

	/**
	 * Register a monitor on an attribute, when the config value changes in
	 * ZooKeeper, the configChanged method in configChangeListener will be
	 * invoked;
	 * 
	 * @param path
	 *            register path in ZooKeeper
	 * @param targetObject
	 *            object whose attribute is updated
	 * @param fieldName
	 *            name of the attribute to update
	 * @param configChangeListener
	 *            listener, invoke on config value change
	 * @throws ConfigException
	 */
	public void subscibe(String path, Object targetObject, String fieldName,
			ConfigChangeListener configChangeListener) {
		String zkPath = PathUtils.toZkPath(path);
		try {
			Data data = zkClient.readData(zkPath);
			if (data == null) {
				throw new ConfigException("no value found , zkPath = " + zkPath);
			}

			// The field gets the current value before registration. The subscriber is in the
			// handler's map before the ZooKeeper watch is set, so the first change event finds it.
			DataUtils.setVlaue(targetObject, fieldName, data);
			changeHandler.addSubscribe(zkPath, targetObject, fieldName,
					configChangeListener);
			zkClient.subscribeDataChanges(zkPath, changeHandler);
		} catch (Exception e) {
			throw new ConfigException(e);
		}

	}

	/**
	 * add a set of default value
	 * 
	 * @param defaultValues
	 *            key and path is suggested ,but value and path will work as
	 *            well.
	 */
	public synchronized void addDefaultValues(Map<String, String> defaultValues) {
		for (Map.Entry<String, String> entry : defaultValues.entrySet()) {
			String zkPath = PathUtils.toZkPath(entry.getKey());
			this.defaultValues.put(zkPath, entry.getValue());
		}
	}

	/**
	 * add a default value
	 * 
	 * @param keyOrPath
	 *            key or path is suggested ,but value and path will work as
	 *            well.
	 * @param valueStr
	 *            default value
	 */
	public synchronized void addDefaultValue(String keyOrPath, String valueStr) {
		String zkPath = PathUtils.toZkPath(keyOrPath);
		defaultValues.put(zkPath, valueStr);
	}
}
