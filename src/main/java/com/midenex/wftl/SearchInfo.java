/*
 * Holds a name and a did string from a search result. Both start null and are stored as given. The
 * fixed serialVersionUID pins the serialized form's identity.
 */
package com.midenex.wftl;

import java.io.Serializable;

public class SearchInfo implements Serializable {
	private static final long serialVersionUID = 5197762489774777285L;

	private String name = null;
	private String did = null;

	public SearchInfo() {
		did = null;
		name = null;
	}

	public SearchInfo(String name, String did) {
		this.name = name;
		this.did = did;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDID(String did) {
		this.did = did;
	}

	public String getDID() {
		return did;
	}
}
