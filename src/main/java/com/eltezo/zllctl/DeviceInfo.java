package com.eltezo.zllctl;

import java.io.Serializable;

/**
 * One device of the gateway, as the gateway lists it. The gateway link fills it and keeps it up
 * to date; a uid of -1 addresses every device.
 */
public class DeviceInfo implements Serializable {

	/**
	 * Kept fixed so serialized devices still read back after fields change; changing it makes
	 * older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * -1 is not a real device; sending to it addresses every device, so never store it as a
	 * device's own uid.
	 */
	int uId;
	/** ZigBee device id, e.g. 0x0101 dimmable light, 0x0402 alarm (IAS zone) sensor. */
	short deviceId;
	/** Zone type of an alarm sensor (0x0402), e.g. 0x0015 contact, 0x0028 fire; 0 otherwise. */
	short zoneType;
	String deviceName;
	/** On/off state, or for a sensor its alarm. */
	byte deviceState;
	/** 1 online, 0 offline. */
	byte deviceStatus;
	int sensordata;
	/** Level in percent, -1 for a device without one. */
	float brightness;
	String IEEE;
	/** Nonzero when the device can be switched on and off. */
	public byte hasSwitchable;

	public int getUId() {
		return uId;
	}

	public void setUId(int uId) {
		this.uId = uId;
	}

	public short getDeviceId() {
		return deviceId;
	}

	public short getZoneType() {
		return zoneType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public byte getDeviceState() {
		return deviceState;
	}

	public byte getDeviceStatus() {
		return deviceStatus;
	}

	public int getSensordata() {
		return sensordata;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public String getIEEE() {
		return IEEE;
	}
}
