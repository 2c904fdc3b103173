/*
 * Turns each server OtherAPPInfo value of five colon-separated fields into a RecordKey and adds it
 * to a queue. ServerConfigStorage splits a comma-separated value and calls update once per piece,
 * so one tag can queue several apps. reset empties the queue. getAppInfoQueue returns the live
 * queue field itself, so callers see later additions and clears.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.model.RecordKey;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * OtherAppInfo 数据来源 <br/>
 * 服务器返回的OtherAppInfo格式为：<br/>
 * "OtherAPPInfo":"key:name:type:version code:send or not" <br/>
 * 
 */
public final class OtherAppInfoConfig implements ConfigItem {

	private static final String allowedTags = "OtherAPPInfo";

	/** other app info 的集合. */
	private ConcurrentLinkedQueue<RecordKey> appInfoQueue = new ConcurrentLinkedQueue<RecordKey>();

	@Override
	public final void reset() {
		appInfoQueue.clear();
	}

	@Override
	public final void update(String tag, String value) {
		Logger.infoTagged("OtherAppInfoConfig", "save: " + value);
		// String.split drops trailing empty strings, so a value whose last field is empty, like
		// "k:n:t:3:", yields four pieces and is rejected as invalid.
		String[] others = value.split(":");
		if (others != null && others.length == 5) {
			if (others[0].length() == 0) {
				Logger.warningTagged("OtherAppInfoConfig",
						"invalid app token.");
				return;
			}
		} else {
			Logger.warningTagged("OtherAppInfoConfig",
					"invalid configuration : " + value);
			return;
		}

		int versionCode = -1;
		int sendOrNot = 0;
		try {
			// An empty version field keeps -1, but the send flag must parse: "abc:Name:game::1"
			// queues count -1 and level 1, while "abc:Name:game:7:x" is dropped with a warning.
			if (others[3].length() > 0)
				versionCode = Integer.parseInt(others[3]);
			sendOrNot = Integer.parseInt(others[4]);
		} catch (Exception e) {
			Logger.warningTagged("OtherAppInfoConfig",
					"invalid app version code: " + value);
			return;
		}

		RecordKey ri = new RecordKey();
		ri.setKey(others[0]);
		ri.setName(others[1]);
		ri.setType(others[2]);
		ri.setCount(versionCode);
		ri.setLevel(sendOrNot);
		appInfoQueue.add(ri);
	}

	@Override
	public final boolean accepts(String tag) {
		return allowedTags.equals(tag);
	}

	/**
	 * Other App Info 集合.
	 */
	public final ConcurrentLinkedQueue<RecordKey> getAppInfoQueue() {
		return appInfoQueue;
	}

}
