/*
 * Sends alarm create, update, delete and query commands to the connected device and mirrors the
 * results in a local list of alarms. Each call builds a JdPlayRequest with a JSON or plain-string
 * payload and a callback. The callback either edits the cached list and reports success to the
 * view, or reports a failure code with a message loaded once in the constructor. The first
 * successful loadAlarms query fills the cache, which is then served from memory. Later set, update
 * and delete results are applied to it.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.entity.AlarmEntity;
import com.garrafen.support.jdplay.internal.JsonUtils;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayStringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JdAlarmPresenter implements JdAlarmContract.Presenter {

    private static final String TAG = "JdAlarmPresenter";
    private Context mContext;
    private JdAlarmContract.View mView;
    /**
     * Local copy of the device's alarms; while it is non-empty, loadAlarms returns it instead of
     * querying.
     */
    private List<AlarmEntity> alarmEntities = new ArrayList<>();
    /**
     * The failure messages go with fixed codes: -2 for timeout, -1 for a failed or rejected
     * operation, and -3 for a disconnected device.
     */
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;
    private String mNo_Load;

    public JdAlarmPresenter(Context context, JdAlarmContract.View view){
        this.mContext = context;
        this.mView = view;
        mTimeOut = mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = mContext.getResources().getString(R.string.on_device_off);
        mNo_Load = mContext.getResources().getString(R.string.no_load);
    }

    @Override
    public void setPowerOnAlarm(AlarmEntity entity) {
        // Mutates the caller's entity, so its alarm type stays power-on after the call.
        entity.setAlarmType(AlarmEntity.ALARM_TYPE_POWER_ON);
        setAlarm(entity);
    }

    @Override
    public void setPowerOffAlarm(AlarmEntity entity) {
        entity.setAlarmType(AlarmEntity.ALARM_TYPE_POWER_OFF);
        setAlarm(entity);
    }

    @Override
    public void setAlarm(final AlarmEntity alarm) {
        // The whole entity, serialized to JSON, is the payload.
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_SET_ALARM, JsonUtils.objectToJson(alarm), new JdplayStringCallback() {
            @Override
            public void onTimeOut() {
                mView.onOperationFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onOperationFail(-1,mOperation_Fail);
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onOperationFail(-3,mOff_Line);
            }

            @Override
            public void onSuccess(String eventData) {
                // A non-empty reply is taken as the alarm's id and written into the caller's
                // entity before it is cached; an empty reply is a failure.
                if(!TextUtils.isEmpty(eventData)){
                    alarm.setId(eventData);
                    alarmEntities.add(alarm);
                    mView.onSetAlarmSuccess(alarm);
                }else{
                    mView.onOperationFail(-1,mOperation_Fail);
                }
            }
        });
        jdPlayRequest.doRequest();
    }

    @Override
    public void updateAlarm(final AlarmEntity alarm) {
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_UPDATE_ALARM, JsonUtils.objectToJson(alarm), new JdplayStringCallback() {
            @Override
            public void onTimeOut() {
                mView.onOperationFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onOperationFail(-1,mOperation_Fail);
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onOperationFail(-3,mOff_Line);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG,"onSuccess result:"+result);
                // Only the exact reply "1" is success; any other text, including null, is a
                // failure.
                if("1".equals(result)){
                    // Replaces the cached entry with the same id, or just adds the alarm if none
                    // is cached; either way it ends up at the end of the list.
                    AlarmEntity old = findAlarmEntityById(alarm.getId());
                    if(old != null){
                        alarmEntities.remove(old);
                    }
                    alarmEntities.add(alarm);
                    mView.onUpdateAlarmSuccess(alarm);
                }else{
                    mView.onOperationFail(-1,mOperation_Fail);
                }
            }
        });
        jdPlayRequest.doRequest();
    }

    @Override
    public void deleteAlarm(final String alarmId) {
        // The payload is the bare id string, not JSON.
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_DELETE_ALARM, alarmId, new JdplayStringCallback() {
            @Override
            public void onSuccess(String result) {
                if("1".equals(result)){
                    AlarmEntity old = findAlarmEntityById(alarmId);
                    if(old != null){
                        alarmEntities.remove(old);
                    }
                    // The view hears of success even if the id was not in the cache.
                    mView.onDeleteAlarmSuccess(alarmId);
                }else{
                    mView.onOperationFail(-1,mOperation_Fail);
                }
            }

            @Override
            public void onTimeOut() {
                mView.onOperationFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onOperationFail(-1,mOperation_Fail);
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onOperationFail(-3,mOff_Line);
            }
        });
        jdPlayRequest.doRequest();
    }

    @Override
    public void loadAlarms() {
        // Once the cache holds anything no request is made, so the device is queried only while
        // the cache is empty.
        if(alarmEntities.size() != 0){
            mView.onLoadAlarmsSuccess(alarmEntities);
            return;
        }
        JdPlayRequest jdPlayRequest = new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_QUERY_ALARM, null, new JdplayStringCallback() {
            @Override
            public void onTimeOut() {
                mView.onOperationFail(-2,mTimeOut);
            }

            @Override
            public void onFail() {
                mView.onOperationFail(-1,mOperation_Fail);
            }

            @Override
            public void onDeviceDisConnected() {
                mView.onOperationFail(-3,mOff_Line);
            }

            @Override
            public void onSuccess(String eventData) {
                try {
                    if (!TextUtils.isEmpty(eventData)) {
                        JSONObject jsonObject = new JSONObject(eventData);
                        // Expects an object whose "alarms" field holds the list; a missing field
                        // throws and ends in the failure below.
                        String result = jsonObject.getString("alarms");
                        if (!TextUtils.isEmpty(result)) {
                            // This local list shadows the field, hence the qualified
                            // JdAlarmPresenter.this references.
                            List<AlarmEntity> alarmEntities = JsonUtils.jsonToArrayList(result, AlarmEntity.class);
                            if(alarmEntities != null){
                                // Clears and refills the same list object, so references handed to
                                // the view earlier see the new contents.
                                JdAlarmPresenter.this.alarmEntities.clear();
                                JdAlarmPresenter.this.alarmEntities.addAll(alarmEntities);
                                mView.onLoadAlarmsSuccess(JdAlarmPresenter.this.alarmEntities);
                                return;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached on empty data, parse errors or a null list, all reported as -1 with the
                // no-load message.
                mView.onOperationFail(-1,mNo_Load);
            }

        });
        jdPlayRequest.doRequest();
    }

    /**
     * Linear search by id using equals, returning the first match; a cached entity with a null id
     * makes the comparison throw.
     */
    private AlarmEntity findAlarmEntityById(String alarmId){
        for(AlarmEntity alarmEntity: alarmEntities){
            if(alarmEntity.getId().equals(alarmId)){
                return alarmEntity;
            }
        }
        return null;
    }
}
