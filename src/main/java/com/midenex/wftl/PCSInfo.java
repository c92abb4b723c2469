/*
 * Holds account settings: an opaque JSON string with an on/off value, plus token, user, dir and
 * type fields. Decode fills those five fields from JSON text. Encode writes them back out with a
 * client id and client value passed in by the caller, so Decode followed by Encode carries the
 * five fields over.
 */
package com.midenex.wftl;

import org.json.JSONException;
import org.json.JSONObject;

public class PCSInfo {
	private String pcsjson = null;
	private int pcsonoff = 0;
	
	public PCSInfo() {
	}
	
	/**
	 * Resets only the two tokens and the user; dir, type, pcsjson and the on/off value are kept.
	 */
	public void clearSettings() {
		this.accessToken = null;
		this.refreshToken = null;
		this.username = null;
	}

	public void setPCSInfo(String pcsjson, int pcsonoff) {
		this.pcsjson = pcsjson;
		this.pcsonoff = pcsonoff;
		return;
	}
	
	public void setPCSJson(String pcsjson) {
		this.pcsjson = pcsjson;
		return;
	}

	public String getPCSJson() {
		return pcsjson;
	}
	
	public int getOnOff() {
		return pcsonoff;
	}
	
	public void setOnOff(int pcsonoff) {
		this.pcsonoff = pcsonoff;
		return;
	}
	
	private String accessToken;
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		return;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	private String refreshToken;
	
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
		return;
	}
	
	public String getRefreshToken() {
		return refreshToken;
	}
	
	private String username;
	
	public void setUser(String username) {
		this.username = username;
		return;
	}
	
	public String getUser() {
		return username;
	}

	private String dir;
	
	public void setDir(String dir) {
		// dir must be non-null, since trim is called on it.
		this.dir = dir.trim();
		return;
	}
	
	public String getDir() {
		return dir;
	}
	
	public String getShortDir() {
		if (null == dir || dir.isEmpty())
			return dir;
		
		// Returns the text after the last slash, so "a/b/c" gives "c". With no slash, lastIndexOf
		// is -1 and the whole string comes back.
		return dir.substring(dir.lastIndexOf('/') + 1);
	}
	
	private String type;
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Returns root's value for key, or defString when getString throws.
	 */
	public String getJsonString(JSONObject root, String key, String defString) {
		String s = defString;
		try {
			s = root.getString(key);
		} catch (JSONException e) {
			// missing key: fall back to the default
		}
		return s;
	}

	/**
	 * Each of the five fields is overwritten and set to null when its key is absent. Returns false
	 * only when the text does not parse as a JSON object, and then no field is touched.
	 */
	public boolean Decode(String json) {
		boolean ret;
		try {
			JSONObject root = new JSONObject(json);

			accessToken = getJsonString(root, "access_token", null);
			username = getJsonString(root, "user", null);
			type = getJsonString(root, "type", null);
			refreshToken = getJsonString(root, "refresh_token", null);
			dir = getJsonString(root, "dir", null);
			
			ret = true;
		} catch (JSONException e) {
			ret = false;
		}

		return ret;
	}

	public String Encode(String clientId, String clientSecurity) {
		JSONObject root = new JSONObject();

		try {
			// org.json's put drops the key when the value is null, so unset fields are left out of
			// the result.
			root.put("type", type);
			root.put("user", username);
			root.put("dir", dir);
			root.put("refresh_token", refreshToken);
			root.put("access_token", accessToken);
			root.put("client_id", clientId);
			root.put("client_security", clientSecurity);

		} catch (JSONException e) {
			// ignored: return whatever was encoded so far
		}

		return root.toString();
	}
}
