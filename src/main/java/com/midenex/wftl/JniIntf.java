/*
 * Declares the Java side of a native binding: groups of int constants (session modes, device
 * flags, I/O control codes, custom commands, events, error codes), static native methods bound to
 * two libraries loaded when the class initializes, and a small callback relay. The relay keeps
 * five Android Handler references in volatile static fields, written and read through synchronized
 * static accessors. The three on_*_notify methods turn their arguments into Message objects and
 * post them to whichever handlers are set at that moment. A notification that arrives while the
 * matching field is null is dropped, not queued, so handlers must be set before results are
 * expected.
 */
package com.midenex.wftl;

import android.os.Handler;

import java.nio.ByteBuffer;

/**
 * Every field and method is static, so the class is used without an instance and its handler
 * fields are process-wide state shared by all callers.
 */
public class JniIntf {
/*
session mode	
*/
public static final int SESSION_MODE_AUDIO_RECV	= 1;
/**
 * Each mode constant is a distinct single bit (1, 2, 4, 8, 16, 32), so modes can be combined with
 * OR into one int and still be told apart; for example AUDIO_RECV|VIDEO_RECV is 3.
 */
public static final int SESSION_MODE_VIDEO_RECV	= 2;
public static final int SESSION_MODE_AUDIO_SEND	= 4;
public static final int SESSION_MODE_PLAYBACK	= 8;
public static final int SESSION_MODE_AVMUTEX	= 16;	//audio & video is exclusive
public static final int SESSION_MODE_EXCLUSIVE	= 32;	//exclusive or shared

/*
session state definition	
*/
public static final int SESSION_STATE_DISCONNECTED	= -1;
/**
 * Failure states are negative and the progress states count up from 0, so a single sign test
 * separates a failed state from a connecting or connected one.
 */
public static final int SESSION_STATE_AUTHFAILED	= -2;
public static final int SESSION_STATE_CONNECTING	= 0;
public static final int SESSION_STATE_CONNECTED	= 1;
public static final int SESSION_STATE_PREROLLED	= 2;

/*
device type & flags	
*/
public static final int DEV_FLAG_ENABLE_MULTICHANNEL = 0x0001;
/**
 * Device flags are single bits in one int mask; test one with a mask, for example (flags &
 * DEV_FLAG_ENABLE_WIFI) != 0.
 */
public static final int DEV_FLAG_ENABLE_WIFI = 0x0002;
public static final int DEV_FLAG_ENABLE_EMAILALERT = 0x0004;

/**
 * Declaration order here does not follow bit order (0x0010 comes before 0x0008, and 0x0200 before
 * 0x0100), so check a new flag's value against every line, not just its neighbours.
 */
public static final int DEV_FLAG_ENABLE_MULTISTREAM = 0x0010;
public static final int DEV_FLAG_ENABLE_ONETCONFIG = 0x0008;
public static final int DEV_FLAG_ENABLE_MULTIDEVICE = 0x0020;
public static final int DEV_FLAG_ENABLE_LIGHTCTRL = 0x0200;
public static final int DEV_FLAG_ENABLE_SYNCOFSTREAM = 0x0100;
public static final int DEV_FLAG_ENABLE_H265 = 0x0400;
public static final int DEV_FLAG_ENABLE_MDEX = 0x0800;

public static final int DEV_FLAG_ENABLE_PAWBOV3 = 0x1000;
/**
 * Unlike the others this bit is named as a disable flag, and at 0x10000 it lies above the low 16
 * bits used by the rest.
 */
public static final int DEV_FLAG_DISABLE_FPSINFO = 0x10000;

/**
 * Worked value: 0x0002 | 0x0004 = 0x0006; it is a compile-time constant, so changing either
 * member's value changes this default as well.
 */
public static final int DEV_FLAG_DEFAULT = DEV_FLAG_ENABLE_WIFI|DEV_FLAG_ENABLE_EMAILALERT;

/*
iocontrol type definition	
*/
public static final int IOCTRL_GET_MOTION           = 0x0000;
/**
 * The I/O control codes cover every value from 0x0000 to 0x0046 exactly once. Several are declared
 * out of numeric order, so a new code must be checked against all values, not just the last line.
 */
public static final int IOCTRL_SET_MOTION           = 0x0001;
public static final int IOCTRL_GET_VIDEOPARAM       = 0x0002;
public static final int IOCTRL_SET_VIDEOPARAM       = 0x0003;
public static final int IOCTRL_GET_WIFIAPLIST       = 0x0004;
public static final int IOCTRL_SET_WIFIAP           = 0x0005;
public static final int IOCTRL_GET_WIFIAP           = 0x0006;
public static final int IOCTRL_CHANGE_PWD           = 0x0007;
    
public static final int IOCTRL_FORMAT_SD            = 0x0008;
public static final int IOCTRL_GET_CONFIGONOFF      = 0x0009;
public static final int IOCTRL_SET_EMAILONOFF       = 0x000A;
public static final int IOCTRL_GET_EMAILALERT       = 0x000B;
public static final int IOCTRL_SET_EMAILALERT       = 0x000C;
public static final int IOCTRL_SET_TIMEZONE         = 0x000D;
public static final int IOCTRL_GET_TIMEZONE         = 0x000E;
public static final int IOCTRL_SET_TIMEDATE         = 0x000F;

public static final int IOCTRL_CHANGE_ADMINPWD      = 0x0010;
public static final int IOCTRL_AUTH_ADMIN           = 0x0011;
public static final int IOCTRL_GET_EVENTLIST        = 0x0012;
public static final int IOCTRL_PLAYCTRL             = 0x0013;
/**
 * GET_DEVINFO is 0x0017 but sits ahead of 0x0014 to 0x0016, and further down REGISTER_CAMERA
 * (0x0025) likewise precedes GET_CAMERAREGMAP (0x0024).
 */
public static final int IOCTRL_GET_DEVINFO          = 0x0017;
public static final int IOCTRL_ONET_GETDEVLIST      = 0x0014;
public static final int IOCTRL_ONET_SETDEVINFO      = 0x0015;
public static final int IOCTRL_ONET_CTRLCMD         = 0x0016;
public static final int IOCTRL_MANUAL_REC_START     = 0x0018;
public static final int IOCTRL_MANUAL_REC_STOP      = 0x0019;
public static final int IOCTRL_REMOVE_EVENTS        = 0x001A;
public static final int IOCTRL_ONET_GETALARMCFG     = 0x001B;
public static final int IOCTRL_ONET_SETALARMCFG     = 0x001C;
public static final int IOCTRL_ONET_GETEVENTLOG     = 0x001D;
public static final int IOCTRL_ONET_PANIC           = 0x001E;
public static final int IOCTRL_AVMUTEX              = 0x001F;
public static final int IOCTRL_GET_BATTERYSTATE     = 0x0020;
public static final int IOCTRL_OPEN_DOOR            = 0x0021;

public static final int IOCTRL_GET_CLOUDSTORAGE     = 0x0022;
public static final int IOCTRL_SET_CLOUDSTORAGE     = 0x0023;
public static final int IOCTRL_REGISTER_CAMERA      = 0x0025;
public static final int IOCTRL_GET_CAMERAREGMAP     = 0x0024;

public static final int IOCTRL_EVENT_NOTIFY         = 0x0026;
public static final int IOCTRL_CUSTOM_CONTROL       = 0x0027;
public static final int IOCTRL_SET_LOOPREC			= 0x0028;

public static final int IOCTRL_UPGRADE_CHECK		= 0x0029;
public static final int IOCTRL_UPGRADE_PROC			= 0x002A;
public static final int IOCTRL_GETCHANNELLIST		= 0x002B;
public static final int IOCTRL_SETCHANNELINFO		= 0x002C;
public static final int IOCTRL_REGISTERCHANNEL		= 0x002D;
public static final int IOCTRL_UNREGISTERCHANNEL	= 0x002E;
public static final int IOCTRL_SETPUSHONOFF			= 0x002F;
public static final int IOCTRL_GETSDINFO			= 0x0030;
public static final int IOCTRL_MOUNT_SD				= 0x0031;
/**
 * Here the GET code (0x0033) is one above its SET code (0x0032), the reverse of the GET-then-SET
 * order of the MOTION, VIDEOPARAM, LIGHT, MD and RECORD pairs; the property pair below is reversed
 * the same way.
 */
public static final int IOCTRL_GET_NICK_NAME		= 0x0033;
public static final int IOCTRL_SET_NICK_NAME		= 0x0032;
public static final int IOCTRL_GET_PROPERTY			= 0x0035;
public static final int IOCTRL_SET_PROPERTY			= 0x0034;
public static final int IOCTRL_SET_PUSH_SERVER		= 0x0036;
public static final int IOCTRL_GET_LIGHT_CONFIG		= 0x0037;
public static final int IOCTRL_SET_LIGHT_CONFIG		= 0x0038;
public static final int IOCTRL_GET_LIGHT_TIMER		= 0x0039;
public static final int IOCTRL_SET_LIGHT_TIMER		= 0x003A;
public static final int IOCTRL_UPGRADE_CHECK2		= 0x003B;
public static final int IOCTRL_GETEVTFILEINFO		= 0x003C;
public static final int IOCTRL_GETEVTFILECHUNK		= 0x003D;
public static final int IOCTRL_GET_MD_CONFIG		= 0x003E;
public static final int IOCTRL_SET_MD_CONFIG		= 0x003F;
public static final int IOCTRL_GET_RECORD_CONFIG	= 0x0040;
public static final int IOCTRL_SET_RECORD_CONFIG	= 0x0041;
public static final int IOCTRL_GET_RECORD_SCHEDULE	= 0x0042;
public static final int IOCTRL_SET_RECORD_SCHEDULE	= 0x0043;
public static final int IOCTRL_GET_PUSH_SCHEDULE	= 0x0044;
public static final int IOCTRL_SET_PUSH_SCHEDULE	= 0x0045;
public static final int IOCTRL_REBOOT				= 0x0046;

/**
 * One past the highest code (0x0046 + 1 = 0x0047, i.e. 71), which also equals the number of codes,
 * so it can size a table indexed by code; a new code above 0x0046 means raising it.
 */
public static final int IOCTRL_TOTAL_NUM            = 0x0047;



/*
Custom control commands
*/
public static final int CUSTOM_CTRL_PETCAM_RING  = 0;
/**
 * Custom commands run from 0 to 0x23 in declaration order with no gaps; HDCAM_LIGHTING at 7 shares
 * the same numbering as the PETCAM entries.
 */
public static final int CUSTOM_CTRL_PETCAM_FEED  = 1;
public static final int CUSTOM_CTRL_PETCAM_PLAY  = 2;
public static final int CUSTOM_CTRL_PETCAM_JOYSTICK  = 3;
public static final int CUSTOM_CTRL_PETCAM_GETEMOTION  = 4;
public static final int CUSTOM_CTRL_PETCAM_SETRINGTONE  = 5;
public static final int CUSTOM_CTRL_PETCAM_GETRINGTONE  = 6;
public static final int CUSTOM_CTRL_HDCAM_LIGHTING  = 7;
public static final int CUSTOM_CTRL_PETCAM_SETSPEAKERVOL  = 8;
public static final int CUSTOM_CTRL_PETCAM_GETSPEAKERVOL  = 9;
public static final int CUSTOM_CTRL_PETCAM_SETLASERSPEED  = 0xa;
public static final int CUSTOM_CTRL_PETCAM_GETLASERSPEED  = 0xb;

public static final int CUSTOM_CTRL_PETCAM_SETINCOMINGREMINDER  = 0xc;
public static final int CUSTOM_CTRL_PETCAM_GETINCOMINGREMINDER  = 0xd;
public static final int CUSTOM_CTRL_PETCAM_SETVIDEOQUALITY  = 0xe;
public static final int CUSTOM_CTRL_PETCAM_GETVIDEOQUALITY  = 0xf;
public static final int CUSTOM_CTRL_PETCAM_IRCONTROL  = 0x10;
public static final int CUSTOM_CTRL_PETCAM_SETWIFIREGION  = 0x11;
public static final int CUSTOM_CTRL_PETCAM_GETLOCKSTATE  = 0x12;
public static final int CUSTOM_CTRL_PETCAM_LASER_CALIBRATION  = 0x13;
public static final int CUSTOM_CTRL_PETCAM_GET_STATUS_LIGHT  = 0x14;
public static final int CUSTOM_CTRL_PETCAM_SET_STATUS_LIGHT  = 0x15;
public static final int CUSTOM_CTRL_PETCAM_GET_VIDEO_FLICKER  = 0x16;
public static final int CUSTOM_CTRL_PETCAM_SET_VIDEO_FLICKER  = 0x17;
public static final int CUSTOM_CTRL_PETCAM_GET_VIDEO_BRIGHTNESS  = 0x18;
public static final int CUSTOM_CTRL_PETCAM_SET_VIDEO_BRIGHTNESS  = 0x19;
public static final int CUSTOM_CTRL_PETCAM_GET_AUDIO_MIC  = 0x1a;
public static final int CUSTOM_CTRL_PETCAM_SET_AUDIO_MIC  = 0x1b;
public static final int CUSTOM_CTRL_PETCAM_GET_AUDIO_SPK  = 0x1c;
public static final int CUSTOM_CTRL_PETCAM_SET_AUDIO_SPK  = 0x1d;
public static final int CUSTOM_CTRL_PETCAM_GET_PCATCH  = 0x1e;
public static final int CUSTOM_CTRL_PETCAM_SET_PCATCH  = 0x1f;
public static final int CUSTOM_CTRL_PETCAM_GET_PMUNCH  = 0x20;
public static final int CUSTOM_CTRL_PETCAM_SET_PMUNCH  = 0x21;
public static final int CUSTOM_CTRL_PETCAM_GET_RESOLUTION  = 0x22;
public static final int CUSTOM_CTRL_PETCAM_SET_RESOLUTION  = 0x23;


/**
 * Equals the highest command plus one (0x23 + 1 = 0x24, i.e. 36), which is also the number of
 * commands, so it works as an array size or loop bound.
 */
public static final int CUSTOM_CTRL_PETCAM_TOTAL = 0x24;



/*
Battery level & state
*/
public static final int BATTERY_STATE_NONE		= 0;
/**
 * Battery states are plain values 0 to 2, not bits, so only one applies at a time.
 */
public static final int BATTERY_STATE_CHARGING	= 1;
public static final int BATTERY_STATE_CHARGEOK	= 2;

public static final int BATTERY_LEVEL_TURNOFF	= 0;
/**
 * Levels rise from TURNOFF (0) to FULL (5), so they can be compared numerically; for example
 * BATTERY_LEVEL_50PERCENT (3) is below BATTERY_LEVEL_75PERCENT (4).
 */
public static final int BATTERY_LEVEL_WARNING	= 1;
public static final int BATTERY_LEVEL_25PERCENT	= 2;
public static final int BATTERY_LEVEL_50PERCENT	= 3;
public static final int BATTERY_LEVEL_75PERCENT	= 4;
public static final int BATTERY_LEVEL_FULL		= 5;

/*
play control command
*/
public static final int PLAY_CTRL_START  = 0;
/**
 * Play control commands are consecutive values 0 to 3, not bits, so they cannot be combined.
 */
public static final int PLAY_CTRL_STOP   = 1;
public static final int PLAY_CTRL_PAUSE  = 2;
public static final int PLAY_CTRL_RESUME = 3;

/*
app timer event
*/
public static final int APP_TIMER_EVENT = 100;

/*
property ids
*/
public static final int PROPERTY_ID_PRODUCT_INFO = 0;

/*
p2p connect flags
*/
public static final int P2P_CONNECT_ENABLE_LAN_SEARCH = 0x01;
/**
 * Connect flags are single bits (1, 2, 4) and can be combined with OR; for example
 * ENABLE_LAN_SEARCH|FORCE_RELAY is 3.
 */
public static final int P2P_CONNECT_FORCE_RELAY = 0x02;
public static final int P2P_CONNECT_FORCE_TCP_RELAY = 0x04;

/*
number of IPC channels
*/
public static final int IPC_MAX_CHANNELS = 4;

/*
motion detection config flags	
*/
public static final int MD_CONFIG_FLAGS_PIR = 0x01;
/**
 * Motion detection flags are single bits, so any subset fits in one int.
 */
public static final int MD_CONFIG_FLAGS_VMD_MASK = 0x02;
public static final int MD_CONFIG_FLAGS_VMD_LEVEL = 0x04;

/**
 * Worked value: 0x01 | 0x02 | 0x04 = 0x07; a new motion flag has to be OR-ed in here for ALL to
 * keep covering every flag.
 */
public static final int MD_CONFIG_FLAGS_ALL = JniIntf.MD_CONFIG_FLAGS_PIR|JniIntf.MD_CONFIG_FLAGS_VMD_MASK|JniIntf.MD_CONFIG_FLAGS_VMD_LEVEL;

/*
record config flags	
*/
public static final int RECORD_FLAG_ENABLE_PRESERVED = 0x01;

/*
ptz action type
*/
public static final int PTZ_ACTION_STOP = 0x00;
/**
 * PTZ actions are sequential values 0x00 to 0x0b, not bits, with STOP at 0; the names are used as
 * they stand.
 */
public static final int PTZ_ACTION_UP = 0x01;
public static final int PTZ_ACTION_DOWN = 0x02;
public static final int PTZ_ACTION_LEFT = 0x03;
public static final int PTZ_ACTION_RIGHT = 0x04;
public static final int PTZ_ACTION_LEFT_UP = 0x05;
public static final int PTZ_ACTION_LEFT_DOWN = 0x06;
public static final int PTZ_ACTION_RIGHT_UP = 0x07;
public static final int PTZ_ACTION_RIHGT_DOWN = 0x08;
public static final int PTZ_ACTION_ZOOM_IN = 0x09;
public static final int PTZ_ACTION_ZOOM_OUT = 0x0a;
public static final int PTZ_ACTION_AUTO = 0x0b;

/*
Laser calibration command definition
*/
public static final int LASER_CALIBRATION_START		= 0;
/**
 * Calibration steps are consecutive values 0 to 3, not bits.
 */
public static final int LASER_CALIBRATION_LEFT_TOP	= 1;
public static final int LASER_CALIBRATION_CENTER	= 2;
public static final int LASER_CALIBRATION_STOP		= 3;

/*
register push msg
*/
public static final int PUSH_EVENT_REGISTER = 0;
/**
 * on_push_notify compares its info argument with these values: REGISTER (0) and LISTEN (1) also
 * reach the register handler, while SEND (2) and RECV (3) reach only the push handler.
 */
public static final int PUSH_EVENT_LISTEN = 1;
public static final int PUSH_EVENT_SEND = 2;
public static final int PUSH_EVENT_RECV = 3;

/*
supported languages	
*/
public static final int LANG_DEFAULT	= 0;

/**
 * LANG_DEFAULT is 0 and the named languages start at 1, so the default never collides with a named
 * language.
 */
public static final int LANG_ENG	= 1;
public static final int LANG_CHS	= 2;
public static final int LANG_CHT	= 3;
public static final int LANG_JPA	= 4;


/*
running mode 
*/
public static final int RUNNING_MODE_NONE = 0;
/**
 * Running modes are plain values 0 to 2, with NONE at 0.
 */
public static final int RUNNING_MODE_BACKGROUND = 1;
public static final int RUNNING_MODE_ACTIVE = 2;

/*
LAN search result	
*/
public static final int IPC_SEARCH_OK	= 0;
/**
 * Search results are plain values 0 to 3, with OK at 0.
 */
public static final int IPC_SEARCH_TIMEOUT = 1;
public static final int IPC_SEARCH_INTERRUPTED = 2;
public static final int IPC_SEARCH_FINISH = 3;


/*
error code
*/
public final static int P2P_ERR_SUCCESS				= 0;
/**
 * Success is 0 and each error is a distinct negative value from -1 to -5, so the sign alone
 * separates success from these errors.
 */
public final static int P2P_ERR_BAD_USER			= -1;
public final static int P2P_ERR_NOT_ONLINE			= -2;
public final static int P2P_ERR_AUTH_FAILED			= -3;
public final static int P2P_ERR_SERVER_DOWN			= -4;
public final static int P2P_ERR_USER_EXIST			= -5;

/**
 * Every native method is static and binds to the libraries loaded in the static initializer; a
 * method neither library provides raises UnsatisfiedLinkError at its first call, not at class
 * load.
 */
public static native int native_initialize(int buffer_size);
public static native int native_finalize(boolean forced);
public static native int native_media_initialize(Object mediaHandler);
public static native int native_media_finalize();
public static native int native_set_exclusive(boolean exclusive);
public static native String native_get_nick_name(int session_handle);
public static native int native_set_nick_name(int session_handle, String nick_name);
public static native String native_get_property(int session_handle, int propertyId);
public static native int native_set_property(int session_handle, int propertyId, String propertyValue);
public static native int native_get_version();
/**
 * This three-argument form is the one the two-argument overload further down calls, passing
 * SESSION_MODE_AUDIO_RECV.
 */
public static native int native_open_session(String szUsername, String szPassword, int mode);
public static native int native_open_channel(String szUsername, String szPassword, int dwTimeout, int channel);
public static native int native_close_session(int session_handle, boolean closeHandle);
public static native int native_check_session(int session_handle, String szUsername);
public static native int native_auth_admin(int session_handle, String szPassword);
public static native int native_snapshot(int session_handle, int screen_type, String szFileName);
public static native int native_set_recv_mode(int session_handle, int channel, int recv_mode);
public static native int native_set_scale(int session_handle, int scale_factor, int center_x, int center_y);
public static native int native_active(int session_handle, Object renderHandler, String szAppInfo);
public static native int native_play_event(int session_handle, int event_index, int play_ctrl, Object renderHandler);
public static native int native_start_record(int session_handle, String szFileName, int max_elapse, int duration);
public static native int native_stop_record(int session_handle);
public static native int native_post_ioctrl(int session_handle, int ioctrl, long param1, long param2);
public static native int native_send_ioctrl(int session_handle, int ioctrl, long param1, long param2);
/**
 * Here and in native_get_event_channel, native_get_events and native_get_event_of_month the
 * session handle is the second argument, not the first as in most methods; both leading arguments
 * are int, so a swapped call still compiles.
 */
public static native long native_get_event_by_index(int element_index, int session_handle);
public static native int native_get_event_count(int session_handle);
public static native int native_get_event_channel(int element_index, int session_handle);
public static native int native_get_events(int channel, int session_handle, long start_time, long end_time);
public static native int native_get_event_of_month(int channel, int session_handle, long start_time, long end_time);
/**
 * The id array and event_count are passed as given, with no check on the Java side, so callers
 * keep event_count within event_ids.length.
 */
public static native int native_remove_events(int session_handle, int event_type, int[] event_ids, int event_count);
public static native int native_search_start(int cast_mode, int dwTimeout);

public native static int native_search_stop();

public static native int native_listen(String parameter, String push_data);

public static native int native_push_data(String base64_string, String push_id);

public static native int native_register_channel(int session_handle, boolean isMainChn, int channel_index, int push_mode, String szPushMsg);

public static native int native_unregister_channel(int session_handle, boolean isMainChn, int channel_index);

public static native int native_register_user(String password, String address);

public static native int native_smart_config_start(String ssid, String wifi_password, String mode,
		int dwTimeout);

public static native int native_set_talk(int session_handle, boolean isTalk, boolean isRecAudio);

public static native int native_elian_config_start(String macAddress, String wifiPassword,
		String szUID, int configType);

public static native int native_smart_config_stop();

public static native int native_get_device_info(int session_handle, DeviceInfo szDeviceInfo);

public static native int native_get_storage_info(int session_handle, StorageInfo szStorageInfo);

public static native int native_get_session_info(int session_handle, SessionInfo szSessionInfo);

public static native int native_get_channel_info(int session_handle, int channelId, ChannelInfo szChannelInfo);

public static native int native_set_channel_info(int session_handle, int channelId, ChannelInfo szChannelInfo);

public static native int native_get_loudspeaker(int session_handle);

public static native int native_get_talk(int session_handle);

public static native int native_set_loudspeaker(int session_handle, boolean isActive);

public static native int native_get_mute(int session_handle);

public static native int native_set_mute(int session_handle, boolean isActive);

public static native int native_get_current_wifiAP(int session_handle, WLANInfo szWifiAP);

public static native int native_get_wifiAP_count(int session_handle);

public static native int native_get_wifiAP_info(int session_handle, int mac_address,
		WLANInfo op);

/**
 * As with the event methods, session_handle is the second argument here, after len.
 */
public static native int native_set_wifiAP(int len, int session_handle, String szApSSID);

public static native int native_clear_wifiAP(int session_handle);

public static native int native_set_timedate(int session_handle, long time_seconds);

public static native int native_get_timezone_info(int session_handle, TimeZoneInfo szTimeZoneInfo);

public static native int native_set_timezone_info(int session_handle, TimeZoneInfo szTimeZoneInfo);

public static native int native_get_email_alert_info(int session_handle, EmailInfo op);

public static native int native_set_email_alert_info(int session_handle, EmailInfo op);

/**
 * native_ptz_control, native_get_onet_dev_info and native_ctl_onet_dev also take the session
 * handle second; all their leading arguments are int, so the compiler cannot catch a swap.
 */
public static native int native_ptz_control(int ptz_command, int session_handle, int command_param);

public static native int native_get_onet_register_count(int session_handle);

public static native int native_get_onet_registered(int session_handle, int register_index);

public static native int native_get_onet_dev_info(int mac_address, int session_handle, OnetDevInfo szDevInfo);

public static native int native_get_onet_event_count(int session_handle);

/**
 * Unlike the other onet readers this one takes no session handle at all.
 */
public static native int native_get_onet_event_info(int dev_unit, int mac_address, 
		OnetEvtInfo szEvtInfo);

public static native int native_playback_duration(int session_handle);

public static native int native_playback_elapse(int session_handle);

public static native int native_set_onet_dev_info(int register, int mac_address, OnetDevInfo szDevInfo, int client_port);

public static native int native_ctl_onet_dev(int ioctrl, int session_handle, int param1, int dev_unit);

public static native int native_get_cloudstorage_info(int session_handle, PCSInfo szPCSInfo);

public static native int native_set_cloudstorage_info(int session_handle, PCSInfo szPCSInfo);

public static native int native_get_event_file_info(int record_type, FileInfo op);

public static native int native_begin_recv_event_file(int session_handle, int address, String file_offset, int client_port, int op);

public static native int native_end_recv_event_file(int session_handle);

public static native int native_generate_qrcode(String szDataStr, QRCodeInfo cmd);

public static native int native_set_preview_mode(int session_handle, int dev_unit);

public static native int native_get_preview_mode(int session_handle);

public static native int native_get_channel_regmap(int session_handle);

public static native int native_fw_upgrade_check(int session_handle, String query_url, int cmd_out);

public static native int native_fw_upgrade_info(int session_handle, VersionInfo szInfo);

public static native int native_fw_upgrade_proc(int session_handle, String szDeviceKey);

public static native int native_get_record_schedule_count(int session_handle);

/**
 * The record schedule setter takes a whole ScheduleInfo array in one call; its per-index getter,
 * native_get_record_schedule_info, is declared at the end of the class rather than beside its
 * count method.
 */
public static native int native_set_record_schedules(int session_handle, ScheduleInfo[] op);

public static native int native_get_push_schedule_count(int session_handle);

public static native int native_get_push_schedule_info(int session_handle, int schedule_index, ScheduleInfo szScheduleInfo);

public static native int native_set_push_schedules(int session_handle, ScheduleInfo[] op);
public static native int native_get_light_timer_count(int session_handle);
public static native int native_get_light_timer_info(int session_handle, int timer_index, LightTimer szTimer);
public static native int native_set_light_timers(int session_handle, LightTimer[] op);

public static native int native_get_md_config(int session_handle, MDConfig szConfig);

public static native int native_set_md_config(int session_handle, MDConfig szConfig);


public static native ByteBuffer native_allocate_buffer(int param1);

public static native void native_deallocate_buffer(ByteBuffer op);

public static native String native_debug_info();
public static native boolean native_is_background();
public static native int native_custom_control(int session_handle, int command, int param, int param2);

public static native int native_change_pwd(int session_handle, String oldpassword, String newpassword, boolean isAutoLogin);

	// opens a session with the default mode (1)
	public static int native_open_session(String szUsername, String szPassword)
	{
		// Overload resolution picks the three-argument native by arity, so this wrapper adds no
		// native entry point of its own.
		return native_open_session(szUsername, szPassword, SESSION_MODE_AUDIO_RECV);
	}
		
    /**
     * The five handler fields are volatile because the on_*_notify methods read them without
     * taking the class lock; volatile makes a handler written by a setter on one thread visible to
     * a notify call on another.
     */
    private static volatile Handler mSessionNotifier;
    private static volatile Handler mSearchNotifier;    
    private static volatile Handler mSearchNotifier2;
    private static volatile Handler mPushMsgNotifier;
    private static volatile Handler mRegisterNotifier;

    static
    {
        // Both libraries load once, when the class is first initialized, before any native method
        // can run. If either load fails, the UnsatisfiedLinkError propagates out of
        // initialization, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("elianintf");
        System.loadLibrary("WFTL");
    }
    
    /**
     * The setters and getters synchronize on the JniIntf class. Passing null stops delivery for
     * that handler, and the matching notify method then returns -1, except for the register and
     * second search handlers, whose absence no return value reports.
     */
    public static synchronized void set_session_notifier(Handler notifier)
    {
    	mSessionNotifier = notifier;
    }   
    public static synchronized Handler get_session_notifier()
    {
    	return mSessionNotifier;
    }
    public static synchronized void set_search_notifier(Handler notifier)
    {
    	mSearchNotifier = notifier;
    }
    public static synchronized Handler get_search_notifier()
    {
    	return mSearchNotifier;
    }
    public static synchronized void set_search_notifier2(Handler notifier)
    {
    	mSearchNotifier2 = notifier;
    }
    public static synchronized Handler get_search_notifier2()
    {
    	return mSearchNotifier2;
    }
    public static synchronized void set_pushmsg_notifier(Handler notifier)
    {
    	mPushMsgNotifier = notifier;
    }
    public static synchronized Handler get_pushmsg_notifier()
    {
    	return mPushMsgNotifier;
    }
    public static synchronized void set_register_notifier(Handler notifier)
    {
    	mRegisterNotifier = notifier;
    }
    public static synchronized Handler get_register_notifier()
    {
    	return mRegisterNotifier;
    }
    /**
     * Maps four ints onto one Message: message_id becomes what, session_handle arg1, nParam1 arg2,
     * and nParam2 is boxed into obj because Message has no third int slot, so a receiver reads it
     * as (Integer) msg.obj. For example (5, 3, 10, 20) posts what=3, arg1=5, arg2=10, obj=20 and
     * returns 0 when a handler is set.
     */
    public static int on_session_notify(int session_handle, int message_id, int nParam1, int nParam2)
    {
        // The field is copied once so the null check and the post use the same handler even if a
        // setter runs in between; sendToTarget only queues the message, so the handler processes
        // it later on its own looper thread.
        Handler handler = mSessionNotifier;
        if(handler != null)
            handler.obtainMessage(message_id, session_handle, nParam1, Integer.valueOf(nParam2)).sendToTarget();
        return mSessionNotifier != null ? 0 : -1;
    }
    
    /**
     * Each search result goes to two handlers. The second handler gets a SearchInfo built with
     * name first and did second, which is the reverse of the parameter order. The first
     * handler gets only did. In both messages, what is the search result. The return value depends
     * only on mSearchNotifier, so it is -1 even when mSearchNotifier2 received the result.
     */
    public static int on_search_notify(String did, String name, int result, int info2)
    {
        Handler handler2 = mSearchNotifier2;
        if(handler2 != null)
            handler2.obtainMessage(result, new SearchInfo(name, did)).sendToTarget();
        // If both search handlers share a looper, the SearchInfo message is queued ahead of the
        // plain did message, since it is sent first.
        Handler handler = mSearchNotifier;
        if(handler != null)
            handler.obtainMessage(result, did).sendToTarget();
        return mSearchNotifier != null ? 0 : -1;
    }      
    
    /**
     * Both handlers get what=info, arg1=channel, arg2=0 and obj=info1. For example
     * info=PUSH_EVENT_LISTEN (1) with channel 2 posts what=1, arg1=2 to the register handler and
     * to the push handler, while info=PUSH_EVENT_RECV (3) reaches only the push handler; the
     * return is 0 exactly when the push handler is set.
     */
    public static int on_push_notify(int info, int channel, String info1)
    {
        if(info == PUSH_EVENT_REGISTER || info == PUSH_EVENT_LISTEN)
        {
        	Handler registerHandler = mRegisterNotifier;
        	if(registerHandler != null)
        	{
        		// Each handler gets its own obtained Message, because one Message can be queued on
        		// only one target at a time.
        		registerHandler.obtainMessage(info, channel, 0, info1).sendToTarget();
        	}
        		
        }
        Handler pushHandler = mPushMsgNotifier;
        if(pushHandler != null)
        {
            pushHandler.obtainMessage(info, channel, 0, info1).sendToTarget();
        }
        return mPushMsgNotifier != null ? 0 : -1;
    }    

	/**
	 * Callback message kinds are consecutive values 0 to 5, not bits.
	 */
	public final static int SESSION_CBMSG_OPEN	= 0;
	public final static int SESSION_CBMSG_CLOSE = 1;
	public final static int SESSION_CBMSG_VERIFY = 2;
	public final static int SESSION_CBMSG_ERROR	= 3;
	public final static int SESSION_CBMSG_IOCTRL = 4;
	public final static int SESSION_CBMSG_NOTIFY = 5;
	
	/*
	event notify definition
	*/
	public final static int NOTIFY_EVENT_ALL = 0;
	/**
	 * Values 0 to 7 are declared with CAMERA (7) ahead of ONET (6). The last two start at 128,
	 * above every value below them, so a test against NOTIFY_EVENT_CUSTOM separates the two
	 * ranges.
	 */
	public final static int NOTIFY_EVENT_MD = 1;
	public final static int NOTIFY_EVENT_ALARM = 2;
	public final static int NOTIFY_EVENT_VIDEOLOST = 3;
	public final static int NOTIFY_EVENT_VIDEORESUME = 4;
	public final static int NOTIFY_EVENT_SDERROR = 5;
	public final static int NOTIFY_EVENT_CAMERA = 7;
	
	public final static int NOTIFY_EVENT_ONET = 6;
	
	public final static int NOTIFY_EVENT_CUSTOM = 128; 
	public final static int NOTIFY_EVENT_VIDEOPREREOLLED = 129;

	/**
	 * Takes the same parameter types in the same order as native_get_push_schedule_info: a session
	 * handle, an int and a ScheduleInfo.
	 */
	public static native int native_get_record_schedule_info(int session_handle,int dev_unit,ScheduleInfo op);

}
