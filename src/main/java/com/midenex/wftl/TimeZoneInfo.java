/*
 * Holds a time zone as a name string, a numeric code and a daylight-saving flag, all stored as
 * given.
 */
package com.midenex.wftl;

public class TimeZoneInfo {
	private boolean isDaylight = false;
	/**
	 * The code starts at -1 and the zone at null until a setter or the three-argument constructor
	 * runs.
	 */
	private int code = -1;
	private String zone = null;
	
	public TimeZoneInfo() {
		
	}
	
	public TimeZoneInfo(boolean isdaylight, int code, String zone) {
		setTimeZoneInfo(isdaylight, code, zone);
	}
	
	public void setTimeZoneInfo(boolean isdaylight, int code, String zone) {
		this.isDaylight = isdaylight;
		this.code = code;
		this.zone = zone;
	}
	
	public String GetZone() {
		return zone;
	}
	
	public void SetZone(String zone) {
		this.zone = zone;
		return;
	}
	
	public int GetCode() {
		return code;
	}
	
	public void SetCode(int code) {
		this.code = code;
		return;
	}
	
	public boolean GetDayLight() {
		return isDaylight;
	}
	
	public void SetDayLight(boolean isdaylight) {
		this.isDaylight = isdaylight;
		return;
	}

}
