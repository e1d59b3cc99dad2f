package com.garrafen.support.jdplay.sdk;

import java.util.List;
import java.util.Map;

public interface JdDeviceModeContract {

    interface Presenter {
        /**
         * Returns nothing; the modes and the current mode arrive through
         * View.onDeviceModeDatasSuccess.
         */
        void getDeviceModeDatas();

        void switchMode(String mode);
    }

    interface View {
        void onOperationFail(int code, String msg);

        /**
         * Each map holds "key" (the mode key) and "value" (its name).
         */
        void onDeviceModeDatasSuccess(List<Map<String, String>> modes, String currentMode);

        void onSwitchModeSuccess();
    }
}
