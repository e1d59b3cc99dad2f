/*
 * An immutable pair of doubles with value equality, so pairs can serve as keys in maps and sets.
 */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/** Two doubles, such as the (x, y) of a colour. */
public class DoublePair {

    private final double value1;
    private final double value2;

    public DoublePair(final double value1, final double value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public double getValue1() {
        return value1;
    }

    public double getValue2() {
        return value2;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(value1) + Double.hashCode(value2);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof DoublePair)) {
            return false;
        }
        DoublePair other = (DoublePair) obj;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 differ from -0.0, which
        // agrees with Double.hashCode in hashCode, so equal pairs always hash alike.
        return Double.compare(value1, other.value1) == 0 && Double.compare(value2, other.value2) == 0;
    }
}
