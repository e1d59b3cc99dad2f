package com.eltezo.zllctl;

/**
 * A scene stored on the gateway.
 */
public class SenceInfo {

	/**
	 * Fields are package-private, so only code in com.eltezo.zllctl fills them.
	 */
	short senceId;
	String senceName;

	public short getSenceId() {
		return senceId;
	}

	public String getSenceName() {
		return senceName;
	}
}
