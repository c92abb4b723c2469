/*
 * Holds the shared integer codes for camera commands and the bit flags that qualify them.
 */
package com.alronix.uicontrols;

public class ActionDef 
{
	public final static int WIFI_AP_REFRESH_INTERVAL = 5000;

	/**
	 * onTimer runs only codes above this, and endAction compares the whole flag mask with it, so
	 * zero means both no pending command and no flags.
	 */
	public final static int ACTION_NONE 		 = 0;
	
	/**
	 * Command codes 1 to 14 are sequential values stored in mActionToDo and passed to doAction;
	 * they are not bits and cannot be ORed together.
	 */
	public final static int ACTION_GET_CONFIG    = 1;
	public final static int ACTION_SET_CONFIG    = 2;
	
	public final static int ACTION_FORMAT_SD 	 = 3;
	
	public final static int ACTION_AUTH_ADMIN    = 4;
	public final static int ACTION_GET_DEVINFO   = 5;
	
	public final static int ACTION_REC_START     = 6;
	public final static int ACTION_REC_STOP      = 7;
	public final static int ACTION_DEL_EVTS		 = 8;
	
	public final static int ACTION_SET_UTCTIME   = 9;
	public final static int ACTION_GET_NICKNAME  = 10;
	public final static int ACTION_SET_NICKNAME	 = 11;
	public final static int ACTION_CHANGE_PWD    = 12;
	
	public final static int ACTION_CHECK_UPGRADE = 13;
	public final static int ACTION_GET_LOCKSTATE = 14;
	/*
	 * ACTION_GET_CONFIG
	 */
	public static final int ACTION_FLAG_GETVIDEOPARAM    = 1<<4;// 视频参数与macro block
	public static final int ACTION_FLAG_GETMOTION        = 1<<2;// 移动侦测
	public static final int ACTION_FLAG_GETEMAILALERT    = 1<<11; // 发送邮件
	public static final int ACTION_FLAG_GETTIMEZONE      = 1<<15; // 时区
	public static final int ACTION_FLAG_GETONETDEVINFO	 = 1<<16;

	/*
	 * ACTION_SET_CONFIG
	 */
	public static final int ACTION_FLAG_SETVIDEOPARAM    = 1<<5; // 视频参数与macro block
	public static final int ACTION_FLAG_SETMOTION        = 1<<3; // 移动侦测
	public static final int ACTION_FLAG_SETEMAILALERT    = 1<<12;
	public static final int ACTION_FLAG_SETTIMEZONE      = 1<<14; // 时区
	public static final int ACTION_FLAG_SETONETDEVINFO	 = 1<<17;

    /*
     * ACTION_GET_CONFIG, ACTION_SET_CONFIG
     */
	public static final int ACTION_FLAG_GET              = 1<<0; 
	public static final int ACTION_FLAG_SET              = 1<<1;
    public static final int ACTION_FLAG_GETWIFIAP        = 1<<6; // Wi-Fi
    public static final int ACTION_FLAG_SETWIFIAP        = 1<<7;
    
    public static final int ACTION_FLAG_GETWIFIAPLIST    = 1<<8;
    public static final int ACTION_FLAG_GETCONFIGONOFF	 = 1<<9;  // 获取功能开关
    
    public static final int ACTION_FLAG_SETEMAILONOFF	 = 1<<10; // Email开关
    
    public static final int ACTION_FLAG_CHANGEPWD		 = 1<<12;
    
    public static final int ACTION_FLAG_PUSHAPPTIME		 = 1<<13;
    
    public static final int ACTION_FLAG_SETLOOPRECORD	 = 1<<19;

    /*
     * ACTION_AUTH_ADMIN
     */
    public static final int ACTION_FLAG_AUTHADMIN        = 1<<21;
    public static final int ACTION_FLAG_CHECKUPGRADE     = 1<<22;
    
    public static final int ACTION_FLAG_CTLONETDEV       = 1<<18;
    
    public static final int ACTION_FLAG_SETPUSHONOFF	 = 1<<20; // Push开关
}
