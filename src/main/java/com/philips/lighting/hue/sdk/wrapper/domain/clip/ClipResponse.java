package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/** A response the bridge gives to a request. */
public class ClipResponse {
}
