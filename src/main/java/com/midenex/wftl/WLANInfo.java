/*
 * Describes one wireless network: an SSID plus int codes for mode, encryption, signal and
 * connection state. GetEncryptStr turns the encryption code into display text.
 */
package com.midenex.wftl;

public class WLANInfo
{
	/**
	 * Mode codes; the mode field stores any int without checking against them.
	 */
	public static final int kWifiApModeNone = 0;
	public static final int kWifiApModeManaged = 1;
	public static final int kWifiApModeAdhoc = 2;

	/**
	 * State codes 0 to 5, stored raw in the state field.
	 */
	public static final int kWifiApStateCandidate = 0;
	public static final int kWifiApStateConnected = 1;
	public static final int kWifiApStateIncorrectPWD = 2;
	public static final int kWifiApStateWeakSignal = 3;
	public static final int kWifiApStateConnecting = 4;
	public static final int kWifiApStateInvalidSSID = 5;

	/**
	 * Encryption codes 0 to 6, read by GetEncryptStr.
	 */
	public static final int kWifiEncryptInvalid = 0;
	public static final int kWifiEncryptNone = 1;
	public static final int kWifiEncryptWEP = 2;
	public static final int kWifiEncryptWPATKIP = 3;
	public static final int kWifiEncryptWPAAES = 4;
	public static final int kWifiEncryptWPA2TKIP = 5;
	public static final int kWifiEncryptWPA2AES = 6;

	/**
	 * The SSID defaults to "WLAN#" and every int field to 0, which is kWifiApModeNone,
	 * kWifiApStateCandidate and kWifiEncryptInvalid.
	 */
	private String ssid = "WLAN#";
	private int mode = 0;
	private int encrypt = 0;
	private int signal = 0;
	private int state = 0;

	public WLANInfo()
	{
	}

	public WLANInfo(String ssid, int mode, int encrypt, int signal, int state)
	{
		setWLANInfo(ssid, mode, encrypt, signal, state);
	}

	public void setWLANInfo(String ssid, int mode, int encrypt, int signal,
			int state)
	{
		this.ssid = ssid;
		this.mode = mode;
		this.encrypt = encrypt;
		this.signal = signal;
		this.state = state;

		return;
	}

	public String GetSSID()
	{
		return ssid;
	}

	public void SetSSID(String ssid)
	{
		this.ssid = ssid;
		return;
	}

	public int GetMode()
	{
		return mode;
	}

	public void SetMode(int mode)
	{
		this.mode = mode;
		return;
	}

	public int GetEncrypt()
	{
		return encrypt;
	}

	public void SetEncrypt(int encrypt)
	{
		this.encrypt = encrypt;
		return;
	}

	public int GetSignal()
	{
		return signal;
	}

	public void SetSignal(int signal)
	{
		this.signal = signal;
		return;
	}

	public int GetState()
	{
		return state;
	}

	public void SetState(int state)
	{
		this.state = state;
		return;
	}

	/**
	 * Both 0 and 1 map to "None", and so does any code outside 0 to 6 through the default case,
	 * e.g. 7 or -1. Codes 2 to 6 give their cipher names, such as 6 giving "WPA2/AES".
	 */
	public String GetEncryptStr()
	{
		String r;
		switch (encrypt)
		{
		case kWifiEncryptInvalid:
		case kWifiEncryptNone:
		{
			r = "None";
			break;
		}

		case kWifiEncryptWEP:
		{
			r = "WEP";
			break;
		}

		case kWifiEncryptWPATKIP:
		{
			r = "WPA/TKIP";
			break;
		}

		case kWifiEncryptWPAAES:
		{
			r = "WPA/AES";
			break;
		}

		case kWifiEncryptWPA2TKIP:
		{
			r = "WPA2/TKIP";
			break;
		}

		case kWifiEncryptWPA2AES:
		{
			r = "WPA2/AES";
			break;
		}

		default:
		{
			r = "None";
			break;
		}

		}
		
		return r;
	}
}
