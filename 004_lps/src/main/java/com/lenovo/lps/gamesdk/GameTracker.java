/*
 * Static entry points for game analytics. Each tracker validates its input through ArgChecker,
 * then records one event through the shared AnalyticsTracker singleton, with a fixed category and
 * action and the checked id as label. Every tracker catches any exception and only logs its
 * message, so errors never reach the caller. setRole initializes the analytics layer on first use
 * and keeps the single current GameRole that getRole returns; that role's setters feed the
 * heartbeat fields in ForegroundMonitor.
 */
package com.lenovo.lps.gamesdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.util.ArgChecker;
import com.lenovo.lps.reaper.sdk.util.DeviceHelper;
import com.lenovo.lps.reaper.sdk.util.SdkLog;

public class GameTracker {
	public static class Area {
		public static void trackIn(String areaId) {
			try {
				SdkLog.debug("CALLING [Area.trackIn]");
				// The checked id becomes the event label. Area events carry no count, so their
				// numeric value is 0.
				String icId = ArgChecker.checkAreaId(areaId);
				AnalyticsTracker.getInstance().trackEvent(
						"__AREA__", "IN", icId, 0);
				SdkLog.info("SUCCESS: [Area.trackIn] areaId=" + icId);
			} catch (Exception excp) {
				SdkLog.error(excp.getMessage());
			}
		}
	}
	
	
	public static class Item {
		public static enum UseCause {
			USE, DISCARD, EXPIRE, OTHER1, OTHER2, OTHER3
		};

		public static void trackUse(String waresId, int amount, int price,
				UseCause useCause) {
			try {
				SdkLog.debug("CALLING [Item.trackUse]");
				// Validation runs before the map is built, so a rejected call records nothing.
				// Slots 1 to 3 hold id, price and cause name, while amount travels as the event
				// value; e.g. trackUse("x", 3, 50, USE) sends value 3 with PRZ "50" and CUS "USE".
				ArgChecker.checkItemUse(waresId, amount, price, useCause);
				ParamMap params = new ParamMap();
				params.put(1, "ID", waresId);
				params.put(2, "PRZ", String.valueOf(price));
				params.put(3, "CUS", useCause.name());

				AnalyticsTracker.getInstance().trackEvent("__ITEM__", "USE", waresId, amount, params);

				SdkLog.info("SUCCESS: [Item.trackUse] waresId=" + waresId
						+ " amount=" + amount + " price=" + price + " useCause="
						+ useCause.name());
			} catch (Exception excp) {
				SdkLog.error(excp.getMessage());
			}
		}
	}

	/**
	 * The four mission trackers differ only in action: ACCEPT, COMPLETE, FAIL or CANCEL under
	 * category __MISSION__. Each uses the checked id as label and value 0.
	 */
	public static class Mission {

		public static void trackAccept(String missionId) {
			try {
				SdkLog.debug("CALLING [Mission.trackAccept]");
				String tId = ArgChecker.checkMissionId(missionId);
				AnalyticsTracker.getInstance().trackEvent(
						"__MISSION__", "ACCEPT", tId, 0);
				SdkLog.info("SUCCESS: [Mission.trackAccept] missionId=" + tId);
			} catch (Exception excp) {
				SdkLog.error(excp.getMessage());
			}
		}

		public static void trackComplete(String missionId) {
			try {
				SdkLog.debug("CALLING [Mission.trackComplete]");
				String tId = ArgChecker.checkMissionId(missionId);
				AnalyticsTracker.getInstance().trackEvent(
						"__MISSION__", "COMPLETE", tId,
						0);
				SdkLog.info("SUCCESS: [Mission.trackComplete] missionId=" + tId);
			} catch (Exception excp) {
				SdkLog.error(excp.getMessage());
			}
		}

		public static void trackFail(String missionId) {
			try {
				SdkLog.debug("CALLING [Mission.trackFail]");
				String tId = ArgChecker.checkMissionId(missionId);
				AnalyticsTracker.getInstance().trackEvent(
						"__MISSION__", "FAIL", tId, 0);
				SdkLog.info("SUCCESS: [Mission.trackFail] missionId=" + tId);
			} catch (Exception excp) {
				SdkLog.error(excp.getMessage());
			}
		}

		public static void trackCancel(String missionId) {
			try {
				SdkLog.debug("CALLING [Mission.trackCancel]");
				String tId = ArgChecker.checkMissionId(missionId);
				AnalyticsTracker.getInstance().trackEvent(
						"__MISSION__", "CANCEL", tId, 0);
				SdkLog.info("SUCCESS: [Mission.trackCancel] missionId=" + tId);
			} catch (Exception excp) {
				SdkLog.error(excp.getMessage());
			}
		}
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static GameRole getRole() {
		return role;
	}

	public static GameRole setRole(Context context, String roleId) {
		try {
			SdkLog.debug("CALLING [setRole]");
			String checkedId = ArgChecker.resolveRoleId(context, roleId);
			GameTracker.context = context;
			// Initialization is guarded by the session state and runs before the role check, so
			// even a repeated call with the same role leaves the tracker ready.
			if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
				AnalyticsTracker.getInstance().initialize(context);
			}
			// The stored role is reused only when its id equals the raw roleId argument. Otherwise
			// a fresh GameRole replaces it, starting with an empty server id and level 0, while
			// ForegroundMonitor keeps the last values it was given.
			if (null != role && role.getRoleId().equals(roleId)) {
				return role;
			}
			role = new GameRole(checkedId);
			SdkLog.info("SUCCESS: [setRole] roleId=" + checkedId);
			return role;
		} catch (Exception excp) {
			SdkLog.error(excp.getMessage());
		}
		// Reached only after a caught exception, so callers must handle a null role.
		return null;
	}

	public static class Util {
		public static String getDeviceId(Context context) {
			SdkLog.debug("CALLING [Util.getDeviceId]");
			// DeviceHelper is initialized with the given context on every call, before the id is
			// read.
			DeviceHelper.instance.initialize(context);
			String deviceId = DeviceHelper.instance.getDeviceId();
			SdkLog.info("SUCCESS: [Util.getDeviceId] deviceId=" + deviceId);
			return deviceId;
		}
		
		public static void showLog(boolean evt) {
			SdkLog.setEnabled(evt);
		}
	}

	private static Context context;
	private static GameRole role;
}
