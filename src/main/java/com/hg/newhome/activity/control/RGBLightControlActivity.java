package com.hg.newhome.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.widget.ColorPickerView;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

/**
 * Colour light: switch, brightness and colour (hue and saturation), on the ZigBee gateway (uid) or
 * the bridge (lid). In scene edit mode the chosen state is only returned, not sent.
 */
public class RGBLightControlActivity extends DimmableLightActivity {

    private int hue; //0-255
    private int sat; //0-254
    private ColorPickerView colorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hue = getIntent().getIntExtra("hue", 0);
        sat = getIntent().getIntExtra("sat", 0);
        colorPicker = findViewById(R.id.color_picker);
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorBack(double h, double s) {
                if (fbLight != null && APP.fbGwid < 0) {
                    Toast.makeText(RGBLightControlActivity.this, R.string.no_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                hue = (int) (h * 255 / 360);
                sat = (int) (s * 254);
                if (!editMode && fbLight != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            app.getSerial().setDeviceHueSat(fbLight, (byte) hue, (byte) sat, (short) APP.hueSatDelay);
                        }
                    }).start();
                }
                if (!editMode && hueLight != null) {
                    LightState state = new LightState();
                    state.setHue((int) (h * 65535 / 360));
                    state.setSaturation(sat);
                    hueLight.updateState(state);
                }
                sceneMod = true;
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_rgb_light;
    }

    @Override
    protected void putResult(Intent data) {
        data.putExtra("hue", hue);
        data.putExtra("sat", sat);
    }
}
