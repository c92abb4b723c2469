/*
 * Holds a camera's total and free storage space. setDeviceInfo sets both together, and both start
 * at 0.
 */
package com.midenex.wftl;

/**
 * Filled by native_get_device_info. A total space of 0 means the camera has no storage card.
 */
public class DeviceInfo {
	private int totalSpace = 0;
	private int freeSpace = 0;

	public DeviceInfo() {
	}

	public void setDeviceInfo(int totalspace, int freespace) {
		this.totalSpace = totalspace;
		this.freeSpace = freespace;
	}

	public int getTotalSpace() {
		return totalSpace;
	}

	/**
	 * True when the card has no free space left.
	 */
	public boolean isMemoryFull() {
		// Also true before any info has been set, since free space starts at 0.
		return freeSpace <= 0;
	}
}
