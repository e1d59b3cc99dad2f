package com.eltezo.zllctl;

import java.io.Serializable;

/**
 * The trigger of a device-linked task: a sensor and up to two conditions on its data (a condition
 * of 0 is unused).
 */
public class TaskDeviceAction implements Serializable {

	/**
	 * Kept fixed so serialized tasks still deserialize; changing it breaks reading older
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	int uId;
	short deviceId;
	byte condition1;
	byte condition2;
	int data1;
	int data2;

	public int getuId() {
		return uId;
	}

	public short getDeviceId() {
		return deviceId;
	}

	public byte getCondition1() {
		return condition1;
	}

	public byte getCondition2() {
		return condition2;
	}

	public int getData1() {
		return data1;
	}

	public int getData2() {
		return data2;
	}
}
