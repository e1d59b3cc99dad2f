package com.philips.lighting.hue.sdk.wrapper.domain.resource;

/** What a group can be told to do, such as take a LightState. */
public interface Action {
}
