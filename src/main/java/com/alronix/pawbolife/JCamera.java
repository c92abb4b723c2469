/*
 * Holds one camera's name, DID, password, TabCameras row id, open session, list state, reload mark
 * and device flag, which the list, the wizard and the screens read and write through plain getters
 * and setters.
 */
package com.alronix.pawbolife;

import com.midenex.wftl.JniIntf;

/**
 * One camera of the list. uniqueId is the TabCameras _id of its row. state is what the list row
 * shows: 0 idle, 1 connecting, 2 offline, 3 online, 4 wrong password.
 */
public class JCamera {
	private String name = null;
	private String did = null;
	private String password = null;
	/**
	 * Stays -1 until the camera is saved or read from TabCameras; JCameraApp.findCamera matches
	 * rows by this value.
	 */
	private long uniqueId = -1;
	/**
	 * -1 while no session is open.
	 */
	private int sessionId = -1;
	/**
	 * Starts at 0, idle, until a connection attempt changes it.
	 */
	private int state = 0;
	/**
	 * Set when the thumbnail or the saved row changed, so the list reloads the picture once.
	 */
	private boolean updated = false;
	private int flag = JniIntf.DEV_FLAG_DEFAULT;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDID() {
		return did;
	}

	public void setDID(String did) {
		this.did = did;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean getUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
