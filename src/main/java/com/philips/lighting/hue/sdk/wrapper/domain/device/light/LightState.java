package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.Alert;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ColorMode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.DoublePair;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.Effect;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Action;
import com.philips.lighting.hue.sdk.wrapper.utilities.HueColor;
import com.philips.lighting.hue.sdk.wrapper.utilities.NativeTools;

/**
 * A LightState holds light values to send or received. A null field means the value is not set.
 * Setters change this object and return it so calls can be chained. Setting a color value also
 * records which color mode was set last.
 */
public class LightState implements DeviceState, Action
{
    /**
     * The default color represented as the RGB (201,207,191).
     * This color is used when the light state holds no information to compute a color from.
     */
    static final HueColor.RGB DefaultRGBColor = new HueColor.RGB(201, 207, 191);

    /**
     * The default RGB color for light set to off. Represented by the RGB (000)
     */
    static final HueColor.RGB LightOffRGBColor = new HueColor.RGB(0, 0, 0);

    /**
     * Indicates whether the associated device is reachable.
     */
    private Boolean reachable = null;

    /**
     * Indicates whether the associated device is on.
     */
    private Boolean on = null;

    /**
     * Indicates the time that it takes until updates to the device are effective. This time is
     * specified in units of 100 ms.
     */
    private Integer transitiontime = null;

    /**
     * Indicates the type of alert that is currently active on the device.
     */
    private Alert alert = null;

    /**
     * Indicates the brightness of the device.
     */
    private Integer brightness = null;

    /**
     * Indicates the brightness increment of a light.
     */
    private Integer brightnessIncrement = null;

    /**
     * Indicates the type of dynamic effect that is currently active on the device.
     */
    private Effect effect = null;

    /**
     * Indicates the hue of the device.
     */
    private Integer hue = null;

    /**
     * Indicates the hue increment of a light.
     */
    private Integer hueIncrement = null;

    /**
     * Indicates the saturation of the device.
     */
    private Integer saturation = null;

    /**
     * Indicates the saturation increment of a light.
     */
    private Integer saturationIncrement = null;

    /**
     * Indicates the perceived white tone of the light.
     */
    private Integer ct = null;

    /**
     * Indicates the color temperature increment of a light.
     */
    private Integer ctIncrement = null;

    /**
     * Indicates the (x,y) coordinates of the current color of the device.
     */
    private DoublePair xy = null;

    /**
     * Indicates the (x,y) coordinates increment of a light.
     */
    private DoublePair xyIncrement = null;

    /**
     * Indicates the color mode that was last set on this state.
     */
    private ColorMode colormode = null;

    /**
     * Local SDK information about the current state of the light color.
     * Null unless set through setXYWithColor.
     */
    private HueColor color = null;

    /**
     * The model of the lightpoint to which these lightstates belong
     */
    private byte[] light_model = null;

    /**
     * The software version of the lightpoint to which these lightstates belong
     */
    private byte[] light_swversion = null;


    /**
     * Creates lightstates with no explicitly set values.
     */
    public LightState()
    {
        // No explicit values, so no reachable, on, brightness, hue, saturation, ct and xy.
    }

    /**
     * Creates lightstates.
     * @param on Indicates whether the associated device is on.
     * @param transitiontime Indicates the time that it takes until updates to the device are
     *            effective. This time is specified in units of 100 ms.
     * @param alert Indicates the type of alert that is currently active on the device.
     * @param brightness Indicates the brightness of the device.
     * @param effect Indicates the type of dynamic effect that is currently active on the device.
     * @param hue Indicates the hue of the device.
     * @param saturation Indicates the saturation of the device.
     * @param ct Indicates the perceived white tone of the light.
     * @param xy Indicates the (x,y) coordinates of the current color of the device.
     * @param brightnessIncrement Indicates the brightness increment of a light.
     * @param hueIncrement Indicates the hue increment of a light.
     * @param saturationIncrement Indicates the saturation increment of a light.
     * @param ctIncrement Indicates the color temperature increment of a light.
     * @param xyIncrement Indicates the (x,y) coordinates increment of a light.
     */
    public LightState(final Boolean on, final Integer transitiontime, final Alert alert, final Integer brightness,
            final Effect effect, final Integer hue, final Integer saturation, final Integer ct, final DoublePair xy,
            final Integer brightnessIncrement, final Integer hueIncrement, final Integer saturationIncrement,
            final Integer ctIncrement, final DoublePair xyIncrement)
    {
        // This constructor sets neither colormode, reachable nor color. Colormode stays null even
        // when hue, ct or xy are passed here.
        this.on = on;
        this.transitiontime = transitiontime;
        this.alert = alert;
        this.brightness = brightness;
        this.effect = effect;
        this.hue = hue;
        this.saturation = saturation;
        this.ct = ct;
        this.xy = xy;
        this.brightnessIncrement = brightnessIncrement;
        this.hueIncrement = hueIncrement;
        this.saturationIncrement = saturationIncrement;
        this.ctIncrement = ctIncrement;
        this.xyIncrement = xyIncrement;
    }

    /**
     * Returns whether the associated device is on.
     * @return The on state if it has been explicitly set, otherwise null.
     */
    public Boolean isOn()
    {
        // This is null when not set, so a null check is needed before using it as a boolean.
        return on;
    }

    /**
     * Sets the on state of the associated device.
     * @param on Represents the on state of the associated device.
     * @return a LightState containing this state change.
     */
    public LightState setOn(final Boolean on)
    {
        this.on = on;
        return this;
    }

    /**
     * Gets the time (in units of 100 ms) that changes to this state take to fade in.
     * @return The time (in units of 100 ms) that changes to this state take to fade in.
     */
    public Integer getTransitionTime()
    {
        return transitiontime;
    }

    /**
     * Sets the time (in units of 100 ms) that changes to this state take to fade in.
     * @param transitiontime The time (in units of 100 ms) that changes to this state take to fade
     *            in.
     * @return a LightState containing this state change.
     */
    public LightState setTransitionTime(final Integer transitiontime)
    {
        // For example, 4 gives a 400 ms fade. Null leaves the transition time unset.
        this.transitiontime = transitiontime;
        return this;
    }

    /**
     * Gets the type of alert that is currently active on the device.
     * @return The type of alert that is currently active on the device.
     */
    public Alert getAlert()
    {
        return alert;
    }

    /**
     * Sets the type of alert specified as the current type to be active on the device.
     * @param alert The type of alert to be set as the current type of alert.
     * @return a LightState containing this state change.
     */
    public LightState setAlert(final Alert alert)
    {
        this.alert = alert;
        return this;
    }

    /**
     * Gets the brightness of the device.
     * @return The brightness of the device.
     */
    public Integer getBrightness()
    {
        return brightness;
    }

    /**
     * Sets the brightness of the device.
     * @param brightness The brightness of the device.
     * @return a LightState containing this state change.
     */
    public LightState setBrightness(final Integer brightness)
    {
        this.brightness = brightness;
        return this;
    }

    /**
     * Gets the type of dynamic effect that is currently active on the device.
     * @return The type of dynamic effect that is currently active on the device.
     */
    public Effect getEffect()
    {
        return effect;
    }

    /**
     * Sets the type of dynamic effect specified as the current type to be active on the device.
     * @param effect The type of dynamic effect to be set as the current type of effect.
     * @return a LightState containing this state change.
     */
    public LightState setEffect(final Effect effect)
    {
        this.effect = effect;
        return this;
    }

    /**
     * Gets the hue of the device.
     * @return The hue of the device.
     */
    public Integer getHue()
    {
        return hue;
    }

    /**
     * Sets the hue of the device.
     * @param hue The hue of the device.
     * @return a LightState containing this state change.
     */
    public LightState setHue(final Integer hue)
    {
        // The color mode switches to HUE_SATURATION even when hue is null.
        this.hue = hue;

        // removes local color hex
        this.color = null;

        // set color mode to HUE_SATURATION
        this.colormode = ColorMode.HUE_SATURATION;

        return this;
    }

    /**
     * Gets the saturation of the device.
     * @return The saturation of the device.
     */
    public Integer getSaturation()
    {
        return saturation;
    }

    /**
     * Sets the saturation of the device.
     * @param saturation The saturation of the device.
     * @return a LightState containing this state change.
     */
    public LightState setSaturation(final Integer saturation)
    {
        // Clearing color means getColor works from the stored values again instead of an earlier
        // HueColor.
        this.saturation = saturation;

        // removes local color hex
        this.color = null;

        // set color mode to HUE_SATURATION
        this.colormode = ColorMode.HUE_SATURATION;

        return this;
    }

    /**
     * Gets the perceived white tone of the light.
     * @return The perceived white tone of the device.
     */
    public Integer getCT()
    {
        return ct;
    }

    /**
     * Sets perceived white tone of the light.
     * @param ct The perceived white tone of the device.
     * @return a LightState containing this state change.
     */
    public LightState setCT(final Integer ct)
    {
        // Only a non-null ct clears color and switches the mode. Setting null keeps the previous
        // mode and color.
        this.ct = ct;

        // set color mode to COLOR_TEMPERATURE on this light state
        if ( this.ct != null )
        {
            // removes local color hex
            this.color = null;

            this.colormode = ColorMode.COLOR_TEMPERATURE;
        }

        return this;
    }

    /**
     * Gets the (x, y) coordinate of the color of the device
     * @return A DoublePair pair holding the (X,Y) coordinate pair representing the color of the
     *         device
     */
    public DoublePair getXY()
    {
        return xy;
    }

    /**
     * Sets the (x, y) coordinate of the color of the device
     * @param xy A DoublePair pair holding the (X,Y) coordinate pair representing the color of the
     *            device
     * @return a LightState containing this color change
     */
    public LightState setXY(final DoublePair xy)
    {
        // The color mode becomes XY even when xy is null.
        this.xy = xy;

        // removes local color hex
        this.color = null;

        // set color mode to XY on this light state
        this.colormode = ColorMode.XY;

        return this;
    }

    /**
     * Sets the (x, y) coordinate of the color of the device
     * @param x the x coordinate of the (x,y) coordinate pair representing the color of the device
     * @param y the y coordinate of the (x,y) coordinate pair representing the color of the device
     * @return a LightState containing this color change
     */
    public LightState setXY(final double x, final double y)
    {
        return setXY(new DoublePair(x, y));
    }

    /**
     * Returns whether the associated device is reachable.
     * @return The reachable state, or null if it is not known.
     */
    public Boolean isReachable()
    {
        return reachable;
    }

    /**
     * Returns the color mode that was last set on this state.
     * @return The color mode that was last set on this state.
     */
    public ColorMode getColormode()
    {
        return colormode;
    }

    /**
     * Gets the brightness increment of a light.
     * @return The brightness increment of a light.
     */
    public Integer getBrightnessIncrement()
    {
        return brightnessIncrement;
    }

    /**
     * Sets the brightness increment of a light.
     * @param brightnessIncrement The brightness increment of a light.
     * @return a LightState containing this state change.
     */
    public LightState setBrightnessIncrement(final Integer brightnessIncrement)
    {
        // Increment setters leave colormode and color as they are.
        this.brightnessIncrement = brightnessIncrement;
        return this;
    }

    /**
     * Gets the hue increment of a light.
     * @return The hue increment of a light.
     */
    public Integer getHueIncrement()
    {
        return hueIncrement;
    }

    /**
     * Sets the hue increment of a light.
     * @param hueIncrement The hue increment of a light.
     * @return a LightState containing this state change.
     */
    public LightState setHueIncrement(final Integer hueIncrement)
    {
        this.hueIncrement = hueIncrement;
        return this;
    }

    /**
     * Gets the saturation increment of a light.
     * @return The saturation increment of a light.
     */
    public Integer getSaturationIncrement()
    {
        return saturationIncrement;
    }

    /**
     * Sets the saturation increment of a light.
     * @param saturationIncrement The saturation increment of a light.
     * @return a LightState containing this state change.
     */
    public LightState setSaturationIncrement(final Integer saturationIncrement)
    {
        this.saturationIncrement = saturationIncrement;
        return this;
    }

    /**
     * Gets the color temperature increment of a light.
     * @return The color temperature increment of a light.
     */
    public Integer getCTIncrement()
    {
        return ctIncrement;
    }

    /**
     * Sets the color temperature increment of a light.
     * @param ctIncrement The color temperature increment of a light.
     * @return a LightState containing this state change.
     */
    public LightState setCTIncrement(final Integer ctIncrement)
    {
        this.ctIncrement = ctIncrement;
        return this;
    }

    /**
     * Gets the (x,y) coordinates increment of a light.
     * @return the (x,y) coordinates increment of a light.
     */
    public DoublePair getXYIncrement()
    {
        return xyIncrement;
    }

    /**
     * Sets the (x,y) coordinates increment of a light.
     * @param xyIncrement The (x,y) coordinates increment of a light.
     * @return a LightState containing this state change.
     */
    public LightState setXYIncrement(final DoublePair xyIncrement)
    {
        this.xyIncrement = xyIncrement;
        return this;
    }

    /**
     * Sets the (x,y) coordinates increment of a light.
     * @param x The x value of the (x,y) coordinates increment of a light.
     * @param y The y value of the (x,y) coordinates increment of a light.
     * @return a LightState containing this state change.
     */
    public LightState setXYIncrement(final double x, final double y)
    {
        this.xyIncrement = new DoublePair(x, y);
        return this;
    }

    /**
     * Gets a hue-specific color describing this light's current state
     * @return a hue-specific color describing this light's current state
     */
    public HueColor getColor()
    {
        // The model and software version are passed as strings to every HueColor built below.
        String modelid_str = NativeTools.BytesToString(light_model);
        String swversion_str = NativeTools.BytesToString(light_swversion);

        // Order of precedence: off gives black, then a stored HueColor, then xy, then ct, then hue
        // with saturation gives black. Otherwise the RGB(201, 207, 191) default created here is
        // returned.
        HueColor color = new HueColor(LightState.DefaultRGBColor, modelid_str, swversion_str);

        // Brightness is read on a 0 to 255 scale: 255 gives 1.0 and 128 gives about 0.502. Null
        // counts as full brightness.
        double brightness = (this.brightness != null) ? this.brightness / 255d : 1.0d;

        // if the light is off, return black
        if (Boolean.FALSE.equals(this.isOn()))
        {
            color = new HueColor(LightState.LightOffRGBColor, modelid_str, swversion_str);
        }

        else
        {

            // if an SDK color was set, return it
            if (this.color != null)
            {
                // The stored HueColor is returned as is, without applying brightness, and it is
                // the same object rather than a copy.
                color = this.color;
            }

            // return xy-based color
            else if (this.xy != null)
            {
                // xy wins over ct even when colormode is COLOR_TEMPERATURE, because colormode is
                // not looked at here and setCT does not clear xy.
                color = new HueColor(new HueColor.XY(this.xy.getValue1(), this.xy.getValue2()), brightness,
                        modelid_str, swversion_str);
            }

            // return ct-based color
            else if (ct != null)
            {
                // ct is used only when neither a stored color nor xy is present.
                color = new HueColor(ct, brightness, modelid_str, swversion_str);
            }

            else if (hue != null && saturation != null)
            {
                // a color cannot be computed from hue and saturation, return black
            	HueLog.w("LightState","color cannot be calculated based on HSV, RGB(0, 0, 0) is returned by default");
            	
                color = new HueColor(LightState.LightOffRGBColor, modelid_str, swversion_str);
            }
            
            else
            // lightstate didn't set any known value to compute a color
            {
            	HueLog.w("LightState","color cannot be calculated based on current state, RGB(201, 207, 191) is returned by default");
            }
        }

        return color;
    }

    /**
     * Sets the (x, y) coordinate of the color of the device from a HueColor, and sets the color mode to XY.
     * @param color The HueColor to take the (x, y) coordinate from.
     * @return a LightState containing this color change
     */
    public LightState setXYWithColor(final HueColor color)
    {
        // With a null color, xy keeps its previous value, hue and ct are still cleared, and the
        // mode still becomes XY.
        this.color = color;

        if (this.color != null)
        {
            // set the (x, y)
            this.xy = new DoublePair(this.color.getXY().x, this.color.getXY().y);
        }

        // Saturation is not cleared here, only hue and ct.
        this.hue = null;
        this.ct = null;
        // set color mode to XY on this light state
        this.colormode = ColorMode.XY;

        return this;
    }

    /**
     * Sets the XY and a brightness of the state based on the HueColor
     * @param color The HueColor to take the (x, y) coordinate and brightness from.
     * @return a LightState containing this color change
     */
    public LightState setXYBWithColor(final HueColor color)
    {
        // The 0.0 to 1.0 brightness is scaled to 0 to 255. For example, 0.5 gives 127.5, which
        // Math.round makes 128, and 1.0 gives 255. A null color leaves brightness unchanged.
        if (color != null)
        {
            // Update the brightness
            this.brightness = (int) Math.round(color.getBrightness() * 255.0d);
        }

        // update the XY value
        setXYWithColor(color);

        return this;
    }

    @Override
    public DomainType getType()
    {
        return DomainType.LIGHT_STATE;
    }

    @Override
    public LightState clone()
    {
        // The constructor takes neither colormode nor reachable, so they are copied after it. The
        // DoublePair objects are shared with the clone, not duplicated.
        final LightState clone = new LightState(this.on, this.transitiontime, this.alert, this.brightness, this.effect,
                this.hue, this.saturation, this.ct, this.xy, this.brightnessIncrement, this.hueIncrement,
                this.saturationIncrement, this.ctIncrement, this.xyIncrement);

        clone.colormode = this.colormode;

        clone.reachable = this.reachable;

        return clone;
    }

    @Override
    public int hashCode()
    {
        // color, light_model and light_swversion are not part of hashCode or equals, so states
        // that differ only in these count as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alert == null) ? 0 : alert.hashCode());
        result = prime * result + ((brightness == null) ? 0 : brightness.hashCode());
        result = prime * result + ((brightnessIncrement == null) ? 0 : brightnessIncrement.hashCode());
        result = prime * result + ((colormode == null) ? 0 : colormode.hashCode());
        result = prime * result + ((ct == null) ? 0 : ct.hashCode());
        result = prime * result + ((ctIncrement == null) ? 0 : ctIncrement.hashCode());
        result = prime * result + ((effect == null) ? 0 : effect.hashCode());
        result = prime * result + ((hue == null) ? 0 : hue.hashCode());
        result = prime * result + ((hueIncrement == null) ? 0 : hueIncrement.hashCode());
        result = prime * result + ((on == null) ? 0 : on.hashCode());
        result = prime * result + ((reachable == null) ? 0 : reachable.hashCode());
        result = prime * result + ((saturation == null) ? 0 : saturation.hashCode());
        result = prime * result + ((saturationIncrement == null) ? 0 : saturationIncrement.hashCode());
        result = prime * result + ((transitiontime == null) ? 0 : transitiontime.hashCode());
        result = prime * result + ((xy == null) ? 0 : xy.hashCode());
        result = prime * result + ((xyIncrement == null) ? 0 : xyIncrement.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final LightState other = (LightState) obj;
        // Enum fields are compared by identity.
        if (alert != other.alert)
        {
            return false;
        }
        if (brightness == null)
        {
            if (other.brightness != null)
            {
                return false;
            }
        }
        else if (!brightness.equals(other.brightness))
        {
            return false;
        }
        if (brightnessIncrement == null)
        {
            if (other.brightnessIncrement != null)
            {
                return false;
            }
        }
        else if (!brightnessIncrement.equals(other.brightnessIncrement))
        {
            return false;
        }
        if (colormode != other.colormode)
        {
            return false;
        }
        if (ct == null)
        {
            if (other.ct != null)
            {
                return false;
            }
        }
        else if (!ct.equals(other.ct))
        {
            return false;
        }
        if (ctIncrement == null)
        {
            if (other.ctIncrement != null)
            {
                return false;
            }
        }
        else if (!ctIncrement.equals(other.ctIncrement))
        {
            return false;
        }
        if (effect != other.effect)
        {
            return false;
        }
        if (hue == null)
        {
            if (other.hue != null)
            {
                return false;
            }
        }
        else if (!hue.equals(other.hue))
        {
            return false;
        }
        if (hueIncrement == null)
        {
            if (other.hueIncrement != null)
            {
                return false;
            }
        }
        else if (!hueIncrement.equals(other.hueIncrement))
        {
            return false;
        }
        if (on == null)
        {
            if (other.on != null)
            {
                return false;
            }
        }
        else if (!on.equals(other.on))
        {
            return false;
        }
        if (reachable == null)
        {
            if (other.reachable != null)
            {
                return false;
            }
        }
        else if (!reachable.equals(other.reachable))
        {
            return false;
        }
        if (saturation == null)
        {
            if (other.saturation != null)
            {
                return false;
            }
        }
        else if (!saturation.equals(other.saturation))
        {
            return false;
        }
        if (saturationIncrement == null)
        {
            if (other.saturationIncrement != null)
            {
                return false;
            }
        }
        else if (!saturationIncrement.equals(other.saturationIncrement))
        {
            return false;
        }
        if (transitiontime == null)
        {
            if (other.transitiontime != null)
            {
                return false;
            }
        }
        else if (!transitiontime.equals(other.transitiontime))
        {
            return false;
        }
        if (xy == null)
        {
            if (other.xy != null)
            {
                return false;
            }
        }
        else if (!xy.equals(other.xy))
        {
            return false;
        }
        if (xyIncrement == null)
        {
            if (other.xyIncrement != null)
            {
                return false;
            }
        }
        else if (!xyIncrement.equals(other.xyIncrement))
        {
            return false;
        }
        return true;
    }

}
