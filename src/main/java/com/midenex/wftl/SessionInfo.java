/*
 * Holds one session's figures as ints. The state int is used as a bit set, which the record,
 * local-record, PTZ and lighting accessors read and change one bit at a time.
 */
package com.midenex.wftl;

import java.io.Serializable;

public class SessionInfo implements Serializable {

	private static final long serialVersionUID = -6463464541688247913L;
	private int ipAddress = 0;
	private int port = 0;
	/**
	 * Bit 0x1 is record, 0x1000 is local record, and 0x2 serves both PTZ and lighting.
	 */
	private int state = 0;
	private int flag = 0;
	private int peerID = 0;
	private int bitrate = 0;
	private int framerate = 0;
	private int onlinenum = 0;
	private int recElapse = 0;

	public SessionInfo() {
	}

	/**
	 * Argument order is ip, port, framerate, bitrate, peerID, flag, state, onlinenum, recElapse.
	 * All are ints, so a swapped pair still compiles.
	 */
	public SessionInfo(int ipAddress, int port, int framerate, int bitrate, int peerID, int flag, int state, int onlinenum, int recElapse) {
		setSessionInfo(ipAddress, port, framerate, bitrate, peerID, flag, state, onlinenum, recElapse);
	}

	public void setSessionInfo(int ipAddress, int port, int framerate, int bitrate, int peerID, int flag, int state, int onlinenum, int recElapse) {
		this.ipAddress = ipAddress;
		this.port = port;
		this.framerate = framerate;
		this.bitrate = bitrate;
		this.peerID = peerID;
		this.flag = flag;
		this.state = state;
		this.onlinenum = onlinenum;
		this.recElapse = recElapse;
		return;
	}

	public int getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(int ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getFramerate() {
		return framerate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getPeerID() {
		return peerID;
	}

	public void setPeerID(int peerID) {
		this.peerID = peerID;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getRecordElapse() {
		return recElapse;
	}
	
	public void setRecordElapse(int elapse) {
		recElapse = elapse;
	}

	/**
	 * Getters return the masked bit, not 0 or 1. With state 0x1003 this gives 1, getLocalRecord
	 * gives 4096 and getPTZState gives 2.
	 */
	public int getRecord() {
		return (state & 1);
	}

	public void setRecord(int record) {
		// Any nonzero argument sets the bit and zero clears it. Other bits keep their value, so
		// setRecord(0) on 0x1003 leaves 0x1002.
		if (0 != record) {
			state |= 1;
		} else {
			state &= ~1;
		}
	}

	public int getLocalRecord() {
		return (state & 0x1000);
	}

	public void setLocalRecord(int record) {
		if (0 != record) {
			state |= 0x1000;
		} else {
			state &= ~0x1000;
		}
	}

	public int getPTZState() {
		return (state & 2);
	}

	public void setPTZState(int ptzState) {
		if (0 != ptzState) {
			state |= 2;
		} else {
			state &= ~2;
		}
	}

	/**
	 * Reads and writes the same 0x2 bit as the PTZ accessors, so the two always report the same
	 * value.
	 */
	public int getLightingState() {
		return (state & 2);
	}

	public void setLightingState(int lighting) {
		if (0 != lighting) {
			state |= 2;
		} else {
			state &= ~2;
		}
	}
	
	public int getOnlineNum(){
		return onlinenum;
	}
	
	public void setOnlineNum(int onlinenum){
		this.onlinenum = onlinenum;
	}

}
