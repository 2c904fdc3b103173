/*
 * Holds one role's id, server id and level. Each setter validates its value through ArgChecker and
 * pushes it into ForegroundMonitor's static heartbeat fields before storing it here.
 */
package com.lenovo.lps.gamesdk;

import com.lenovo.lps.gamesdk.task.ForegroundMonitor;
import com.lenovo.lps.reaper.sdk.util.ArgChecker;
import com.lenovo.lps.reaper.sdk.util.SdkLog;

public class GameRole {

	public String getServerId() {
		return serverId;
	}

	public int getLevel() {
		return level;
	}

	public void setServerId(String serverId) {
		SdkLog.debug("CALLING [GameRole.setServerId]");
		// The checked id is what gets stored, not the raw argument. If the check throws, neither
		// ForegroundMonitor nor this field changes.
		String checkedId = ArgChecker.checkServerId(serverId);
		ForegroundMonitor.setServerId(checkedId);
		this.serverId = checkedId;
		SdkLog.info("SUCCESS: [GameRole.setServerId] serverId=" + checkedId);
	}

	public void setLevel(int level) {
		SdkLog.debug("CALLING [GameRole.setLevel]");
		ArgChecker.checkLevel(level);
		ForegroundMonitor.setLevel(level);
		this.level = level;
		SdkLog.info("SUCCESS: [GameRole.setServerId] level=" + level);
	}

	public String getRoleId() {
		return roleId;
	}

	public GameRole(String roleId) {
		this.roleId = roleId;
	}

	private int level;
	private String roleId = "";
	private String serverId = "";
}
