/*
 * Presenter/View contract for device alarms. The Presenter sets, updates, deletes and loads
 * AlarmEntity alarms, including power-on and power-off ones. The View gets each success, or
 * onOperationFail with a code and a message.
 */
package com.garrafen.support.jdplay.sdk;

import com.garrafen.support.jdplay.entity.AlarmEntity;

import java.util.List;

public interface JdAlarmContract {

    interface Presenter {
        void setPowerOnAlarm(AlarmEntity entity);

        void setPowerOffAlarm(AlarmEntity entity);

        void setAlarm(AlarmEntity alarm);

        void updateAlarm(AlarmEntity alarm);

        void deleteAlarm(String alarmId);

        void loadAlarms();
    }

    interface View {
        void onOperationFail(int code, String msg);

        void onSetAlarmSuccess(AlarmEntity alarm);

        void onUpdateAlarmSuccess(AlarmEntity alarm);

        void onDeleteAlarmSuccess(String alarmId);

        void onLoadAlarmsSuccess(List<AlarmEntity> alarms);
    }
}
