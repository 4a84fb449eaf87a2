/*
 * Immutable message carrying a type code, CID or REFERRER, and its string value over EventBus.
 */
package com.go.musix.data.report;

public class SharedPrefsEvent {

	public static final int CID = 999;
	public static final int REFERRER = 8888;
	
	public final int type;
	public final String value;

	public SharedPrefsEvent(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
