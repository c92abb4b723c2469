/*
 * Holds one event: a timestamp in milliseconds, a device id, a message, a parameter and a mask.
 * The checked flag is left for the caller to set.
 */
package com.midenex.wftl;

public class OnetEvtInfo {
	private long time = 0;
	private int dev = 0;
	private int msg = 0;
	private int param = 0;
	private int mask = 0;
	private boolean checked = false;
	
	public OnetEvtInfo() {
	}
	
	/**
	 * Takes seconds first, while setOnetEvtInfo takes it last. Both routes end in the same
	 * conversion.
	 */
	public OnetEvtInfo(int seconds, int dev, int msg, int param, int mask) {
		setOnetEvtInfo(dev, msg, param, mask, seconds);
	}
	
	public void setOnetEvtInfo(int dev, int msg, int param, int mask, int seconds) {
		// seconds is an unsigned 32-bit value; stored as milliseconds
		time = (((long) seconds) & 0x00ffffffffL) * 1000;
		this.dev = dev;
		this.msg = msg;
		this.param = param;
		this.mask = mask;
		return;
	}
	
	public long getTime() {
		return time;
	}
	
	/**
	 * Takes milliseconds as they are, with no conversion from seconds.
	 */
	public void setTime(long time) {
		this.time = time;
		return;
	}
	
	public int getDevId() {
		return dev;
	}
	
	public void setDevId(int dev) {
		this.dev = dev;
		return;
	}
	
	public int getMsg() {
		return msg;
	}
	
	public void setMsg(int msg) {
		this.msg = msg;
		return;
	}
	
	public int getEvtParam() {
		return param;
	}
	
	public void setEvtParam(int param) {
		this.param = param;
		return;
	}
	
	public int getEvtMask() {
		return mask;
	}
	
	public void setEvtMask(int mask) {
		this.mask = mask;
		return;
	}
	
	public boolean getChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		return;
	}
	

}
