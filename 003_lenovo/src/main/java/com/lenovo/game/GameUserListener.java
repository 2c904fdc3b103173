/*
 * Callbacks for changes to the local player and to remote players. The nested enum maps each event
 * kind to the int code that carries it across the service boundary.
 */
package com.lenovo.game;

import java.util.HashMap;
import java.util.Map;

/**
 * Game user listener
 */
public interface GameUserListener {

	/**
	 * The codes are ONLINE 1, OFFLINE 2 and CHANGED 3.
	 */
	enum UserEventType {

		ONLINE(1), OFFLINE(2), CHANGED(3);
		private int value;

		/**
		 * The static block fills this map after the constants exist. fromInt is a plain HashMap
		 * lookup, so any code other than 1 to 3 returns null.
		 */
		private static final Map<Integer, UserEventType> valueMap = new HashMap<Integer, UserEventType>();
		static {
			for (UserEventType item : UserEventType.values()) {
				valueMap.put(item.value, item);
			}
		}

		private UserEventType(int value) {
			this.value = value;
		}

		public static UserEventType fromInt(int value) {
			return valueMap.get(value);
		}

		public int toInt() {
			return this.value;
		}
	}

	/**
	 * Current user is changed
	 * 
	 * @param eventType
	 * @param gameUserInfo
	 */
	void onLocalUserChanged(UserEventType eventType, GameUserInfo gameUserInfo);

	/**
	 * Remote user is changed
	 * 
	 * @param eventType
	 * @param gameUserInfo
	 */
	void onRemoteUserChanged(UserEventType eventType, GameUserInfo gameUserInfo);
}
