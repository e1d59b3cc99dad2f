package com.philips.lighting.hue.sdk.wrapper.utilities;

/**
 * A colour as a light shows it: its CIE 1931 (x, y) chromaticity and its brightness (0 to 1). It is
 * made from sRGB, from (x, y) and a brightness, or from a colour temperature and a brightness.
 */
public class HueColor {

    /** The (x, y) of D65 white, given for black, which has no chromaticity. */
    private static final XY WHITE_POINT = new XY(0.3127, 0.3290);

    private final XY xy;
    private final double brightness;

    /** An sRGB colour, each channel 0 to 255. */
    public static class RGB {
        final int r;
        final int g;
        final int b;

        public RGB(final int r, final int g, final int b) {
            // Kept as given; linear() expects each channel to be 0 to 255.
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    /** A CIE 1931 chromaticity. */
    public static class XY {
        public final double x;
        public final double y;

        public XY(final double x, final double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The sRGB colour's chromaticity, with its relative luminance Y as the brightness.
     */
    public HueColor(final RGB rgb, final String modelId, final String swVersion) {
        // Linearised first, because the XYZ matrix applies to linear light, not to gamma-encoded
        // values.
        double r = linear(rgb.r);
        double g = linear(rgb.g);
        double b = linear(rgb.b);
        // sRGB (D65) to CIE XYZ
        double x = 0.4124 * r + 0.3576 * g + 0.1805 * b;
        double y = 0.2126 * r + 0.7152 * g + 0.0722 * b;
        double z = 0.0193 * r + 0.1192 * g + 0.9505 * b;
        // For pure red (255, 0, 0), XYZ is (0.4124, 0.2126, 0.0193), the sum is 0.6443, and (x, y)
        // is about (0.640, 0.330).
        double sum = x + y + z;
        // Black gives a sum of 0. WHITE_POINT avoids dividing by zero.
        this.xy = sum > 0 ? new XY(x / sum, y / sum) : WHITE_POINT;
        // Y is 1 for white (255, 255, 255), and 0.2126 for pure red.
        this.brightness = y;
    }

    public HueColor(final XY xy, final double brightness, final String modelId, final String swVersion) {
        this.xy = xy;
        this.brightness = brightness;
    }

    /**
     * The chromaticity of a black body at the colour temperature ct, in mired (one million over
     * kelvin), after the cubic fit of Kim et al. to the Planckian locus (1667 K to 25000 K).
     */
    public HueColor(final int ct, final double brightness, final String modelId, final String swVersion) {
        // Mired to kelvin: ct 500 gives 2000 K, and ct 153 gives about 6536 K.
        double t = 1e6 / ct;
        // The fit for x changes coefficients at 4000 K. At 2000 K it gives x of about 0.527.
        double x = t <= 4000
                ? -0.2661239e9 / (t * t * t) - 0.2343589e6 / (t * t) + 0.8776956e3 / t + 0.179910
                : -3.0258469e9 / (t * t * t) + 2.1070379e6 / (t * t) + 0.2226347e3 / t + 0.240390;
        // The fit for y has three ranges: up to 2222 K, up to 4000 K, and above. At 2000 K, with x
        // of about 0.527, y is about 0.413.
        double y = t <= 2222
                ? -1.1063814 * x * x * x - 1.34811020 * x * x + 2.18555832 * x - 0.20219683
                : t <= 4000
                ? -0.9549476 * x * x * x - 1.37418593 * x * x + 2.09137015 * x - 0.16748867
                : 3.0817580 * x * x * x - 5.87338670 * x * x + 3.75112997 * x - 0.37001483;
        this.xy = new XY(x, y);
        this.brightness = brightness;
    }

    /** sRGB channel (0 to 255) to linear light (0 to 1). */
    private static double linear(final int channel) {
        double c = channel / 255d;
        // 0.04045 is where sRGB's linear segment meets its power curve. For example, channel 128
        // gives about 0.216.
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    public XY getXY() {
        return xy;
    }

    /** @return the brightness, 0 to 1 */
    public double getBrightness() {
        return brightness;
    }
}
