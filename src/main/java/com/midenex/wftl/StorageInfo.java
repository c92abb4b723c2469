/*
 * Holds a storage medium's state and its free and total space as ints. They are stored as given,
 * with nothing checking that free space is within total.
 */
package com.midenex.wftl;

import java.io.Serializable;

public class StorageInfo implements Serializable {

	private static final long serialVersionUID = 6740788906847403686L;

	/**
	 * State codes 0 to 3; setState accepts any int, not only these.
	 */
	public static final int STORAGE_STATE_NONE = 0;
	public static final int STORAGE_STATE_MOUNTED = 1;
	public static final int STORAGE_STATE_UNMOUNTED = 2;
	public static final int STORAGE_STATE_ERROR = 3;

	private int totalSpace = 0;
	private int freeSpace = 0;
	private int state = 0;

	public StorageInfo() {
	}

	/**
	 * Arguments run state, free, total, the reverse of the field order.
	 */
	public StorageInfo(int state, int freespace, int totalspace) {
		setStorageInfo(state, freespace, totalspace);
	}

	public void setStorageInfo(int state, int freespace, int totalspace) {
		this.state = state;
		freeSpace = freespace;
		this.totalSpace = totalspace;
		return;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(int freeSpace) {
		this.freeSpace = freeSpace;
	}

	public int getTotalSpace() {
		return totalSpace;
	}

	public void setTotalSpace(int totalSpace) {
		this.totalSpace = totalSpace;
	}

}
