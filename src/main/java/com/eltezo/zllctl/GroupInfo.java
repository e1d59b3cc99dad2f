package com.eltezo.zllctl;

/**
 * A group of the gateway's devices.
 */
public class GroupInfo {

	short groupId;

	public short getGroupId() {
		return groupId;
	}
}
