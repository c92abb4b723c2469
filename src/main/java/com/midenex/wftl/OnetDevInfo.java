/*
 * Holds one device record as plain mutable fields: a name and seven int values, stored as given
 * with no checks or conversion. Values arrive through the seven-argument constructor, through
 * setOnetDevInfo, or one at a time through the setters.
 */
package com.midenex.wftl;

public class OnetDevInfo {
	/**
	 * Until a setter runs, the name is "ONETDEV#" and every int field is 0.
	 */
	private String name = "ONETDEV#";
	private int dev = 0;
	private int place = 0;
	private int flag = 0;
	private int level = 0;
	private int state = 0;
	private int type = 0;
	private int key = 0;
	
	public OnetDevInfo() {
	}

	/**
	 * Argument order is name, key, type, state, level, flag, place. dev is not among them and
	 * stays 0 here.
	 */
	public OnetDevInfo(String name, int key, int type, int state, int level, int flag, int place) {
		setOnetDevInfo(name, key, type, state, level, flag, place);
	}
	
	/**
	 * Overwrites every field except dev, which only setDev changes.
	 */
	public void setOnetDevInfo(String name, int key, int type, int state, int level, int flag, int place) {
		this.name = name;
		this.key = key;
		this.type = type;
		this.flag = flag;
		this.state = state;
		this.level = level;
		this.place = place;
		return;
	}
	
    public String GetName() {
    	return name;
    }
    
    public void SetName(String name) {
    	this.name = name;
    	return;
    }
    
    public int GetKey() {
    	return key;
    }
    
    public void SetKey(int key) {
    	this.key = key;
    	return;
    }
    
    public int GetType() {
    	return type;
    }
    
    public void SetType(int type) {
    	this.type = type;
    	return;
    }
    
    public int GetState() {
    	return state;
    }
    
    public void SetState(int state) {
    	this.state = state;
    	return;
    }
    
    public int GetLevel() {
    	return level;
    }
    
    public void SetLevel(int level) {
    	this.level = level;
    	return;
    }
    
    public int GetFlag() {
    	return flag;
    }
    
    public void SetFlag(int flag) {
    	this.flag = flag;
    	return;
    }
    
    public int GetPlace() {
    	return place;
    }
    
    public void SetPlace(int place) {
    	this.place = place;
    	return;
    }

	public int getDev() {
		return dev;
	}

	public void setDev(int dev) {
		this.dev = dev;
	}

}
