package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/** How the colour of a light state is given. */
public enum ColorMode {
    HUE_SATURATION,
    COLOR_TEMPERATURE,
    /**
     * The CIE 1931 (x, y) chromaticity, as HueColor.XY holds it.
     */
    XY
}
