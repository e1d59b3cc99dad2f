package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/** The dynamic effects of a light. */
public enum Effect {
}
