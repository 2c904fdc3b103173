/*
 * Stateless validators; every id check goes through checkId, so the error text has the same form
 * for every id name.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;

import com.lenovo.lps.gamesdk.GameTracker.Item.UseCause;

/**
 * Checks the arguments of the game tracking calls (GameTracker, GameRole). A rejected argument
 * throws IllegalArgumentException, whose message the caller logs; ids come back trimmed.
 */
public final class ArgChecker {

	private ArgChecker() {
	}

	public static String checkServerId(String serverId) {
		return checkId("serverId", serverId);
	}

	public static String checkAreaId(String areaId) {
		return checkId("areaId", areaId);
	}

	public static String checkMissionId(String missionId) {
		return checkId("missionId", missionId);
	}

	/**
	 * Zero is allowed; only negative levels fail.
	 */
	public static void checkLevel(int level) {
		if (level < 0) {
			throw new IllegalArgumentException("level should not be negative. level=" + level);
		}
	}

	/**
	 * Checks run in a fixed order (waresId, amount, price, useCause), so the first bad argument
	 * decides the message. For example, amount 0 with price -1 reports the amount.
	 */
	public static void checkItemUse(String waresId, int amount, int price, UseCause useCause) {
		checkId("waresId", waresId);
		if (amount <= 0) {
			throw new IllegalArgumentException("amount should be greater than 0. amount=" + amount);
		}
		if (price < 0) {
			throw new IllegalArgumentException("price should not be negative. price=" + price);
		}
		if (useCause == null) {
			throw new IllegalArgumentException("useCause should not be null.");
		}
	}

	/**
	 * A role without an id is the device's own: its id is the device id.
	 */
	public static String resolveRoleId(Context context, String roleId) {
		if (context == null) {
			throw new IllegalArgumentException("context should not be null.");
		}
		// A blank id such as "  " counts as missing and also leads to the device id.
		if (roleId == null || roleId.trim().length() == 0) {
			// Sets the context on the shared DeviceHelper first, because getDeviceId reads through
			// it.
			DeviceHelper.instance.initialize(context);
			return DeviceHelper.instance.getDeviceId();
		}
		return roleId.trim();
	}

	private static String checkId(String name, String id) {
		// Whitespace-only ids fail here; a valid id such as " s1 " comes back as "s1".
		if (id == null || id.trim().length() == 0) {
			throw new IllegalArgumentException(name + " should not be null or empty.");
		}
		return id.trim();
	}
}
