/*
 * Holds one schedule entry: a mask, start and stop times and flags stored exactly as passed, plus
 * a checked flag. Bit constants stand for the days of the week.
 */
package com.midenex.wftl;

public class ScheduleInfo {
	/**
	 * One bit per day with Monday lowest, so days combine with OR: Monday and Wednesday give
	 * 0x0005.
	 */
	public static final int TIMER_MASK_MON = 0x0001;
	public static final int TIMER_MASK_TUE = 0x0002;
	public static final int TIMER_MASK_WED = 0x0004;
	public static final int TIMER_MASK_THU = 0x0008;
	public static final int TIMER_MASK_FRI = 0x0010;
	public static final int TIMER_MASK_SAT = 0x0020;
	public static final int TIMER_MASK_SUN = 0x0040;
	
	/**
	 * Monday to Friday give 0x001F; adding Saturday and Sunday gives 0x007F.
	 */
	public static final int TIMER_WORK_DAY = (TIMER_MASK_MON | TIMER_MASK_TUE | TIMER_MASK_WED | TIMER_MASK_THU | TIMER_MASK_FRI);
	public static final int TIMER_EVERY_DAY = (TIMER_WORK_DAY | TIMER_MASK_SAT | TIMER_MASK_SUN);
	
	/**
	 * Sits just above the seven day bits, so it can share an int with them without overlap.
	 */
	public static final int TIMER_MASK_ONOFF = 0x0080;
	
	public static final int SCHEDULE_INFO_PUSH = 0;
	public static final int SCHEDULE_INFO_RECORD = 1;
	
	private int mask = 0;
	private int startTime = 0;
	private int stopTime = 0;
	private int flags = 0;
	private boolean checked = false;
	
	
	public ScheduleInfo() {
	}
	
	public ScheduleInfo(int mask, int start, int stop, int flags) {
		setScheduleInfo(mask, start, stop, flags);
	}
	
	/**
	 * The times get no range check, and checked keeps its old value.
	 */
	public void setScheduleInfo(int mask, int start, int stop, int flags) {
		this.mask = mask;
		startTime = start;
		stopTime = stop;
		this.flags =  flags;
		
		return;
	}
	

	
	public int getMask() {
		return mask;
	}
	
	public void setMask(int mask) {
		this.mask = mask;
	}
	
	public int getStartTime() {
		return startTime;
	}
	
	public void setStartTime(int time) {
		startTime = time;
	}
	
	public int getStopTime() {
		return stopTime;
	}
	
	public void setStopTime(int time){
		stopTime = time;
	}
	
	
	public boolean getChecked(){
		return checked;
	}
	
	public void setChecked(boolean check){
		checked = check;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
}
