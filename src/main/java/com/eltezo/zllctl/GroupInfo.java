package com.eltezo.zllctl;

/**
 * A group of the gateway's devices.
 */
public class GroupInfo {

	/**
	 * Fields are package-private, so only code in com.eltezo.zllctl fills them.
	 */
	short groupId;
	String groupName;

	public short getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
