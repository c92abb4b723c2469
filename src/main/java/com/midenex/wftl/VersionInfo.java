/*
 * Holds a new and a current version number with release notes, stored as given. The two numbers
 * are not compared here.
 */
package com.midenex.wftl;

public class VersionInfo {

	private int new_version = 0;
	private int cur_version = 0;
	/**
	 * Starts as an empty string, but the setters accept null, so callers cannot rely on it being
	 * non-null.
	 */
	private String relnotes = "";
	
	public VersionInfo() {
	}
	
	public VersionInfo(int new_version, int cur_version, String relnotes) {
		setVersionInfo(new_version, cur_version, relnotes);
	}
	
	public void setVersionInfo(int new_version, int cur_version, String relnotes) {
		this.new_version = new_version;
		this.cur_version = cur_version;
		this.relnotes = relnotes;
		return;
	}
	
	public String GetRelnotes() {
		return relnotes;
	}
	
	public void SetRelnotes(String relnotes) {
		this.relnotes = relnotes;
		return;
	}
	
	public int GetNewVersion() {
		return new_version;
	}
	
	public void SetNewVersion(int new_version) {
		this.new_version = new_version;
		return;
	}
	
	public int GetCurrentVersion() {
		return cur_version;
	}
	
	public void SetCurrentVersion(int cur_version) {
		this.cur_version = cur_version;
		return;
	}

}
