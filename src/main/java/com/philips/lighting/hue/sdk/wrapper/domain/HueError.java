package com.philips.lighting.hue.sdk.wrapper.domain;

/** An error the bridge reports for a request. */
public class HueError {
}
