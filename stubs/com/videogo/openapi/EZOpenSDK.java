// Stand-in for the camera maker's SDK and its cloud, which can't be had here: the account's camera
// devices (each with one or more cameras, online or offline), their cloud recordings and alarm
// messages live in memory, loaded from cameras.json beside this file (reset() loads them afresh).
// A recording or an alarm is dated by "day" (0 today, -1 yesterday, ...) and a time of day, so the
// data stays current. Requests are answered from that set; deleting a device removes it and its
// recordings and alarms. The player (EZPlayer) plays a camera of an online device.
package com.videogo.openapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EZOpenSDK {
    /** The cloud's error for a device the account does not have. */
    public static final int ERROR_DEVICE_NOT_EXIST = 120002;

    private static final EZOpenSDK instance = new EZOpenSDK();
    private static JSONObject data;

    public static EZOpenSDK getInstance() {
        return instance;
    }

    /** Loads the cloud's cameras, recordings and alarms afresh from cameras.json. */
    public static synchronized void reset() {
        try (InputStream in = EZOpenSDK.class.getResourceAsStream("/com/videogo/cameras.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            reset();
        }
        return data;
    }

    /** A page of the account's devices. */
    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        List<EZDeviceInfo> list = new ArrayList<>();
        synchronized (EZOpenSDK.class) {
            JSONArray devices = data().getJSONArray("devices");
            for (int i = pageIndex * pageSize; i < devices.size() && i < (pageIndex + 1) * pageSize; i++) {
                list.add(device(devices.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Always true in this stub, which makes no request; the SDK's own call goes to the cloud and
     * can fail there.
     */
    public synchronized boolean deleteDevice(String deviceSerial) throws BaseException {
        device(deviceSerial);
        data().getJSONArray("devices").removeIf(d -> ((JSONObject) d).getString("serial").equals(deviceSerial));
        data().getJSONArray("recordings").removeIf(r -> ((JSONObject) r).getString("serial").equals(deviceSerial));
        data().getJSONArray("alarms").removeIf(a -> ((JSONObject) a).getString("serial").equals(deviceSerial));
        return true;
    }

    /** The camera's cloud recordings that start between startTime and endTime, oldest first. */
    public synchronized List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo,
                                                                       Calendar startTime, Calendar endTime) throws BaseException {
        device(deviceSerial);
        List<EZCloudRecordFile> files = new ArrayList<>();
        for (Object o : data().getJSONArray("recordings")) {
            JSONObject r = (JSONObject) o;
            Calendar start = time(r.getIntValue("day"), r.getString("start"));
            if (r.getString("serial").equals(deviceSerial) && r.getIntValue("camera") == cameraNo
                    && !start.before(startTime) && !start.after(endTime)) {
                files.add(new EZCloudRecordFile(start, time(r.getIntValue("day"), r.getString("end"))));
            }
        }
        files.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
        return files;
    }

    /** A page of the device's alarm messages between beginTime and endTime, newest first. */
    public synchronized List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageIndex, int pageSize,
                                                       Calendar beginTime, Calendar endTime) throws BaseException {
        device(deviceSerial);
        List<JSONObject> found = new ArrayList<>();
        for (Object o : data().getJSONArray("alarms")) {
            JSONObject a = (JSONObject) o;
            Calendar at = time(a.getIntValue("day"), a.getString("time"));
            if (a.getString("serial").equals(deviceSerial) && !at.before(beginTime) && !at.after(endTime)) {
                found.add(a);
            }
        }
        found.sort((a, b) -> time(b.getIntValue("day"), b.getString("time")).compareTo(time(a.getIntValue("day"), a.getString("time"))));
        SimpleDateFormat format = new SimpleDateFormat(DateTimeUtil.FORMAT, Locale.US);
        List<EZAlarmInfo> list = new ArrayList<>();
        for (int i = pageIndex * pageSize; i < found.size() && i < (pageIndex + 1) * pageSize; i++) {
            JSONObject a = found.get(i);
            list.add(new EZAlarmInfo(a.getString("name"), format.format(time(a.getIntValue("day"), a.getString("time")).getTime())));
        }
        return list;
    }

    /** A player for a camera of a device. */
    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    /** Whether the device is online and has the camera: what a player needs to play it. */
    static synchronized boolean playable(String deviceSerial, int cameraNo) {
        try {
            EZDeviceInfo device = device(device(deviceSerial));
            for (EZCameraInfo camera : device.getCameraInfoList()) {
                if (camera.getCameraNo() == cameraNo) {
                    return device.getStatus() == 1;
                }
            }
        } catch (BaseException ignored) {
        }
        return false;
    }

    private static JSONObject device(String deviceSerial) throws BaseException {
        for (Object d : data().getJSONArray("devices")) {
            if (((JSONObject) d).getString("serial").equals(deviceSerial)) {
                return (JSONObject) d;
            }
        }
        throw new BaseException("device not exist", ERROR_DEVICE_NOT_EXIST);
    }

    private static EZDeviceInfo device(JSONObject d) {
        List<EZCameraInfo> cameras = new ArrayList<>();
        for (Object o : d.getJSONArray("cameras")) {
            JSONObject c = (JSONObject) o;
            cameras.add(new EZCameraInfo(d.getString("serial"), c.getIntValue("no"), c.getString("name"), c.getIntValue("shared")));
        }
        return new EZDeviceInfo(d.getString("serial"), d.getString("name"), d.getString("cover"), d.getIntValue("status"), cameras);
    }

    /** The moment "day" days from today at the time of day "HH:mm:ss". */
    private static Calendar time(int day, String timeOfDay) {
        String[] hms = timeOfDay.split(":");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
        c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
