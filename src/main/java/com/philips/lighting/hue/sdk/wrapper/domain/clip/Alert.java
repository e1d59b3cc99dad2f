package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/** The alert effects of a light. */
public enum Alert {
}
