package com.ixretro.playlibrary;

import android.os.SystemClock;
import android.util.Log;

import com.ixretro.playlibrary.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static entry points over the native TOCO_Player library, plus the socket and multicast steps of
 * the Wi-Fi and QR-code setup flows. Enum ordinals are passed as plain ints, so the order of enum
 * constants is part of the protocol.
 */
public class TOCOPlayer {
    private static final String TAG = "TOCOPlayer";

    static {
        // A load failure is only logged. The class still initialises, but every native method
        // below then throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("TOCO_Player");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "!!!!! loadLibrary(TOCO_Player), Error:" + e.getMessage());
        }
    }

    public static String TOCO_GetSDKVersion() {
        return getSDKVersion();
    }

    /**
     * 获取设备Wi-Fi列表
     *
     * @param ssidListInfo Wi-Fi列表
     */
    public static int TOCO_GetWifiList(byte[] ssidListInfo) {
        SystemClock.sleep(1000);
        final int connRet = SocketUtil.socketConn(false);
        // Only connection result 3 leads to the list request. Result 2 and every other value end
        // in close and -1.
        if (2 == connRet) {
            SocketUtil.socketClose();
        } else if (3 == connRet && SocketUtil.socketSent("##Get_wifi_list")) {
            // Accepts a reply of up to 66560 bytes (64 * 1024 + 1024).
            final String resultStr = SocketUtil.socketReceive(64 * 1024 + 1024);
            if (resultStr != null) {
                byte[] result = resultStr.getBytes();
                // The reply is cut to the buffer length and is not terminated. Bytes past the
                // copied length keep their old values, so pass a zeroed buffer. A null buffer
                // throws.
                System.arraycopy(result, 0, ssidListInfo, 0, Math.min(result.length, ssidListInfo.length));
                return 0;
            }
        }

        SocketUtil.socketClose();
        return -1;
    }

    /**
     * 设置设备Wi-Fi配置信息
     *
     * @param ssid    wifi名称
     * @param pwd     wifi密码
     * @param adminPWD   管理员密码
     * @param uuid       设备标识
     * @param timeZone   时区
     * @param langType  设备语言
     * @param outInfo    返回设备信息
     */
    public static int TOCO_SetWifiConfig(String ssid, String pwd, String adminPWD, String uuid, String timeZone,
                                         DEV_LANG_TYPE langType, byte[] outInfo) {
        SystemClock.sleep(1000);
        final int connRet = SocketUtil.socketConn(true);
        // Only -1 stops here. Every other connection result goes on to send the config.
        if (-1 == connRet) {
            return connRet;
        }

        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("ssid", ssid);
        m.put("pwd", pwd);
        m.put("admin_pwd", adminPWD);
        m.put("uuid", uuid);
        m.put("tz", timeZone);
        // The device receives the language as an ordinal, so reordering DEV_LANG_TYPE changes what
        // is sent.
        m.put("lang", langType.ordinal());

        String initStr = new JSONObject(m).toString().trim();
        // Only ssid, uuid and tz are logged. pwd and admin_pwd stay out of the log.
        LogUtil.LOGI(TAG, "initStr : ssid : " + ssid + " , uuid : " + uuid + " , tz : " + timeZone);
        if (SocketUtil.socketSent(initStr)) {
            final String resultStr = SocketUtil.socketReceive(512);
            if (null != resultStr) {
                byte[] result = resultStr.getBytes();
                System.arraycopy(result, 0, outInfo, 0, Math.min(result.length, outInfo.length));
                SocketUtil.socketClose();
                return 0;
            }
        }

        SocketUtil.socketClose();
        return -1;
    }

    /**
     * 停止等待设备返回配置结果
     */
    public static void TOCO_WifiConfig_StopWaiting() {
        SocketUtil.socketClose();
    }

    //=========================二维码配置=============================

    public static String TOCO_QRCode_GetCode(String ssid, String password, String uuid, DEV_LANG_TYPE langType, String timeZone) {
        // The values are joined as they are, with no escaping. A value containing "&" or "="
        // changes how the fields split. Example: ssid "Home", password "pw", uuid "U1",
        // DEV_LANG_CN_SIM, tz "8" gives "s=Home&p=pw&u=U1&l=0&t=8".
        String qrCode = "s=" + ssid + "&p=" + password + "&u=" + uuid + "&l=" + langType.ordinal() + "&t=" + timeZone;

        LogUtil.LOGI(TAG, " qrCode : ssid : " + ssid + " , uuid : " + uuid);
        return qrCode;
    }

    /**
     * Listens on multicast for up to 60 s, measured from the start. Each reply with a matching
     * uuid triggers a socket connect with a 10 s timeout. Returns 0 once a connect succeeds,
     * otherwise the last connect result, or -1 if no matching reply came.
     */
    public static int TOCO_QRCode_WaitingForConnect(String uuid) {
        SocketUtil.multicastSocketConnect();
        long timeout = System.currentTimeMillis();
        int result = -1;
        String resultStr = null;
        do {
            resultStr = SocketUtil.multicastSocketReceive();
            if (resultStr != null) {
                // Expects "i=<ip>&p=<port>&u=<uuid>", optionally followed by more "&" fields. For
                // "i=A&p=8000&u=U1&x=1" this yields uuid "U1", ip "A" and port 8000.
                String deviceUuid = resultStr.substring(resultStr.indexOf("&u=") + "&u=".length());
                if (deviceUuid.contains("&")) {
                    deviceUuid = deviceUuid.substring(0, deviceUuid.indexOf("&"));
                }
                if (deviceUuid.equals(uuid)) {
                    String ip = resultStr.substring(resultStr.indexOf("i=") + "i=".length(), resultStr.indexOf("&p="));
                    String port = resultStr.substring(resultStr.indexOf("&p=") + "&p=".length(), resultStr.indexOf("&u="));
                    // A port that is not a number throws NumberFormatException out of this method.
                    // The multicast socket is then not closed.
                    result = SocketUtil.socketConn(ip, Integer.parseInt(port), 10 * 1000);
                    if (result == 0) {
                        break;
                    }
                }
            }
        } while (System.currentTimeMillis() - timeout < 60 * 1000);

        // Logs the last reply received, which may be null.
        LogUtil.LOGI(TAG, "QRCode Receive result : " + resultStr + " , mUUID : " + uuid);

        SocketUtil.multicastSocketClose();
        return result;
    }

    /**
     * Sends on the socket left open when TOCO_QRCode_WaitingForConnect returned 0. Both exits
     * close the multicast socket and the device socket.
     */
    public static int TOCO_QRCode_SetWifiConfig(String adminPwd, String uuid, String timeZone, byte[] info) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("admin_pwd", adminPwd);
        m.put("uuid", uuid);
        m.put("tz", timeZone);

        String initStr = new JSONObject(m).toString().trim();
        if (SocketUtil.socketSent(initStr)) {

            final String resultStr = SocketUtil.socketReceive(512);
            LogUtil.LOGE(TAG, "resultStr : " + resultStr);
            // A null info buffer gives -1 even when the device did reply.
            if (null != resultStr && null != info) {
                byte[] result = resultStr.getBytes();
                System.arraycopy(result, 0, info, 0, Math.min(result.length, info.length));
                TOCO_QRCode_StopWaiting();
                return 0;
            }
        }

        TOCO_QRCode_StopWaiting();
        return -1;
    }

    public static void TOCO_QRCode_StopWaiting() {
        SocketUtil.multicastSocketClose();
        SocketUtil.socketClose();
    }

    /*----------------------P2P------------------------*/
    /**
     * 连接设备P2P初始化
     *
     * @param waitMs   等待时间
     * @param uuid     UUID
     * @param user     用户名
     * @param pwd      用户密码
     * @param localIP  本地IP
     * @param localPort 本地端口
     * @param extra    附加参数
     */
    public static int TOCO_Connect(int waitMs, String uuid, String user, String pwd, String localIP, String localPort, String extra) {
        return connect(waitMs, uuid, user, pwd, localIP, localPort, extra);
    }

    /**
     * 建立播放器，
     *
     * @param view 播放视图
     * @return playId 播放ID
     */
    public static int TOCO_CreatePlayer(Object view) {
        return createPlayer(view);
    }

    /**
     * 销毁播放器,释放系统资源
     *
     * @param playId 播放ID
     */
    public static int TOCO_DestroyPlayer(int playId) {
        return destroyPlayer(playId);
    }

    /**
     * 中断连接
     *
     * @param playId 播放ID
     */
    public static int TOCO_ConnectBreak(int playId) {
        return connectBreak(playId);
    }

    /**
     * 断开连接
     *
     * @param playId 播放ID
     */
    public static int TOCO_DisConnect(int playId) {
        return disConnect(playId);
    }

    public static int TOCO_SetSurface(int playId, Object view) {
        return setSurface(playId, view);
    }


    /**
     * 开启播放
     *
     * @param playId 播放ID
     */
    public static int TOCO_StartPlay(int playId) {
        return startPlay(playId);

    }

    /**
     * 停止播放
     *
     * @param playId 播放ID
     */
    public static int TOCO_StopPlay(int playId) {
        return stopPlay(playId);
    }

    /**
     * 开启关闭设备静音
     *
     * @param playId  播放ID
     * @param isAudio 是否静音
     */
    public static int TOCO_Mute(int playId, int isAudio) {
        return mute(playId, isAudio);
    }

    /**
     * 开始设备对讲
     *
     * @param playId 播放ID
     */
    public static int TOCO_StartIntercome(int playId) {
        return startIntercome(playId);
    }

    public static int TOCO_PutIntercomeData(int playId, byte[] data, int len) {
        return putIntercomeData(playId, data, len);
    }

    /**
     * 停止设备对讲
     *
     * @param playId 播放ID
     */
    public static int TOCO_StopIntercome(int playId) {
        return stopIntercome(playId);
    }

    /**
     * 开始APP本地录像
     *
     * @param playId 播放ID
     * @param path   存储路径
     */
    public static int TOCO_StartLocalRecoder(int playId, String path) {
        return startLocalRecoder(playId, path);
    }

    /**
     * 停止APP本地录像
     *
     * @param playId 播放ID
     */
    public static int TOCO_StopLocalRecoder(int playId) {
        return stopLocalRecoder(playId);
    }

    /**
     * APP本地快照
     *
     * @param playId 播放ID
     */
    public static byte[] TOCO_Snap(int playId) {
        return snap(playId);
    }

    /**
     * 获取所有设备状态
     *
     * @param playId   播放ID
     * @param sysInfos 设备状态
     */
    public static int TOCO_GetAllConfigs(int playId, byte[] sysInfos) {
        return getAllConfigs(playId, sysInfos);
    }

    /**
     * 获取设备状态
     *
     * @param playId     播放ID
     * @param deviceType 设备类型
     * @param sysInfo    设备状态
     */
    public static int TOCO_GetConfig(int playId, DEVICETYPE deviceType, byte[] sysInfo) {
        //电量数据为32位数字: 高16位为状态, 低16位为电量
        //状态:0-未知状态、1-正常状态、2-低电量状态、3-充电中状态、4-电池已充满、5-有线供电状态
        int result = getConfig(playId, deviceType.ordinal(), sysInfo);
        // Only the low-battery reply is rewritten. The native reply must be JSON with an int
        // "low_battery".
        if (result == 0 && deviceType == DEVICETYPE.DeviceType_low_battery) {
            // trim() also strips trailing NUL bytes, because they are at or below ' '. This lets
            // the zero-filled tail of the buffer parse as JSON.
            String infoStr = new String(sysInfo, 0, sysInfo.length).trim();
            try {
                JSONObject object = new JSONObject(infoStr);
                int low_battery = object.getInt("low_battery");
                byte[] systemInfo = convertLowBattery(low_battery).getBytes();
                // Copies only the new JSON's length into the buffer. A result longer than the
                // buffer throws, which the catch turns into -1.
                System.arraycopy(systemInfo, 0, sysInfo, 0, systemInfo.length);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LOGE(TAG, " parse low_battery json error !");
                result = -1;
            }
        }
        return result;
    }

    /**
     * Splits the packed value into status (high 16 bits) and percent (low 16 bits). Example:
     * 0x00030050 gives {"status":3,"percent":80}.
     */
    private static String convertLowBattery(int low_battery) {
        int status = low_battery >> 16;
        int pwr = low_battery & 0xffff;
        if (status == 0) {
            // With status 0, a low half of 1 to 9 is read as a status code and the percent is
            // reported as 0. Example: 2 gives {"status":3,"percent":0}, which is the CHARGING
            // ordinal.
            if (pwr < 10 && pwr > 0) {
                switch (pwr) {
                    case 0:
                        status = DEV_Battery_Status.DEV_BATTERY_NORMAL.ordinal();
                        break;
                    case 1:
                        status = DEV_Battery_Status.DEV_BATTERY_LOW.ordinal();
                        break;
                    case 2:
                        status = DEV_Battery_Status.DEV_BATTERY_CHARGING.ordinal();
                        break;
                    case 3:
                        status = DEV_Battery_Status.DEV_BATTERY_CHARGED.ordinal();
                        break;
                }
                pwr = 0;
            }
        }
        String result = "{\"status\":" + status + ",\"percent\":" + pwr + "}";
        LogUtil.LOGI(TAG, result);
        return result;
    }

    /**
     * 设置设备状态
     *
     * @param playId   播放ID
     * @param sysInfo  设备状态
     * @param infoSize 状态长度
     */
    public static int TOCO_SetConfig(int playId, String sysInfo, int infoSize) {
        return setConfig(playId, sysInfo, infoSize);
    }

    /**
     * 获取可以回放的日期
     *
     * @param playId 播放ID
     * @param info   返回信息
     */
    public static int TOCO_GetRecDateList(int playId, byte[] info) {
        return getRecDateList(playId, info);
    }

    /**
     * 获取某日的回放列表
     *
     * @param playId  播放ID
     * @param date    日期
     * @param recList 回放列表
     */
    public static int TOCO_GetRecDayList(int playId, String date, byte[] recList) {
        return getRecDayList(playId, date, recList);
    }

    /**
     * 开启回放
     *
     * @param playId   播放ID
     * @param fileName 回放文件名
     * @param timeZone 时区
     */
    public static int TOCO_StartPlayRec(int playId, String fileName, String timeZone) {
        return startPlayRec(playId, fileName, timeZone);
    }

    /**
     * 停止回放
     *
     * @param playId 播放ID
     */
    public static int TOCO_StopPlayRec(int playId) {
        return stopPlayRec(playId);
    }

    public static int TOCO_GetVideoWidth(int playId) {
        return getVideoWidth(playId);
    }

    public static int TOCO_GetVideoHeight(int playId) {
        return getVideoHeight(playId);
    }

    public static int TOCO_Scale(int playId, int full, int scaleX, int scaleY, int centerX, int centerY) {
        return scale(playId, full, scaleX, scaleY, centerX, centerY);
    }

    public static int TOCO_Move(int playId, int full, int dx, int dy) {
        return move(playId, full, dx, dy);
    }

    /**
     * 退出时是否强制中断或关闭P2P
     *
     * @param playId   播放ID
     * @param exitFlag 是否强制退出
     */
    public static int TOCO_SetExitFlag(int playId, int exitFlag) {
        return setExitFlag(playId, exitFlag);
    }

    /**
     * 设备用户登录
     *
     * @param playId 播放ID
     * @param pwd    用户密码
     */
    public static int TOCO_AdminLogin(int playId, String pwd) {
        return adminLogin(playId, pwd);
    }

    /**
     * 设备升级
     *
     * @param playId 播放ID
     */
    public static int TOCO_Upgrade(int playId) {
        return upgrade(playId);
    }

    /**
     * 获取设备绑定用户列表
     *
     * @param playId 播放ID
     * @param info   绑定列表
     */
    public static int TOCO_GetUserList(int playId, byte[] info) {
        return getUserList(playId, info);
    }

    /**
     * 移除设备绑定用户
     *
     * @param playId 播放ID
     * @param info   用户列表
     */
    public static int TOCO_RemoveUsers(int playId, String info) {
        return removeUsers(playId, info);
    }

    /**
     * 创建设备分享串
     *
     * @param playId    播放ID
     * @param adminPwd 管理员密码
     * @param shareName 分享名称
     * @param flagBitmap    权限分配位图
     * @param endTs        截止日期
     * @param shareStr 返回分享串
     */
    public static int TOCO_GetShareString(int playId, String adminPwd, String shareName, int flagBitmap, int endTs, byte[] shareStr) {
        // The limit counts bytes in the default charset, not characters. With UTF-8, five Chinese
        // characters (15 bytes) pass and six (18 bytes) return -1111 without calling native code.
        // A null name throws.
        if (shareName.getBytes().length <= 16) { //判断分享名称字节不超过16
            return getShareString(playId, adminPwd, shareName, flagBitmap, endTs, shareStr);
        } else {
            return -1111;
        }
    }

    public static String TOCO_DecodeDid(String encodeStr) {
        return decodeDid(encodeStr);
    }

    static String TOCO_GetDevOldConfigIP() {
        return getDevOldConfigIP();
    }

    static int TOCO_GetDevOldConfigPort() {
        return getDevOldConfigPort();
    }

    static String TOCO_GetDevNewConfigIP() {
        return getDevNewConfigIP();
    }

    static int TOCO_GetDevNewConfigPort() {
        return getDevNewConfigPort();
    }

    static String TOCO_GetDevMulticastIP() {
        return getDevMulticastIP();
    }

    static int TOCO_GetDevMulticastPort() {
        return getDevMulticastPort();
    }

    //=======================native=========================

    /**
     * 建立播放器，
     *
     * @param view 播放视图
     * @return playId 播放ID
     */
    private static final native int createPlayer(Object view);

    /**
     * 销毁播放器,释放系统资源
     *
     * @param playId 播放ID
     */
    private static final native int destroyPlayer(int playId);

    /**
     * 连接设备P2P初始化
     *
     * @param waitMs   等待时间
     * @param uuid     UUID
     * @param user     用户名
     * @param pwd      用户密码
     * @param localIP   本地IP
     * @param localPort 本地端口
     * @param extra     附加参数
     */
    private static final native int connect(int waitMs, String uuid, String user, String pwd, String localIP, String localPort, String extra);

    private static final native int connect(int waitMs, String uuid, String user, String pwd, String extra);

    /**
     * 中断连接
     *
     * @param playId 播放ID
     */
    private static final native int connectBreak(int playId);

    /**
     * 断开连接
     *
     * @param playId 播放ID
     */
    private static final native int disConnect(int playId);

    private static final native int setSurface(int playId, Object view);

    /*----------------------播放控制------------------------*/

    /**
     * 开启播放
     *
     * @param playId 播放ID
     */
    private static final native int startPlay(int playId);

    /**
     * 停止播放
     *
     * @param playId 播放ID
     */
    private static final native int stopPlay(int playId);

    /**
     * 开启关闭设备静音
     *
     * @param playId  播放ID
     * @param isAudio 是否静音
     */
    private static final native int mute(int playId, int isAudio);

    /*----------------------对讲------------------------*/

    /**
     * 开始设备对讲
     *
     * @param playId 播放ID
     */
    private static final native int startIntercome(int playId);

    private static final native int putIntercomeData(int playId, byte[] data, int len);

    /**
     * 停止设备对讲
     *
     * @param playId 播放ID
     */
    private static final native int stopIntercome(int playId);

    /*----------------------录像------------------------*/

    /**
     * 开始APP本地录像
     *
     * @param playId  播放ID
     * @param fileUri 存储路径
     */
    private static final native int startLocalRecoder(int playId, String fileUri);

    /**
     * 停止APP本地录像
     *
     * @param playId 播放ID
     */
    private static final native int stopLocalRecoder(int playId);

    /**
     * APP本地快照
     *
     * @param playId 播放ID
     */
    private static final native byte[] snap(int playId);


    /*----------------------设备配置------------------------*/

    /**
     * 获取所有设备状态
     *
     * @param playId   播放ID
     * @param sysInfos 设备状态
     */
    private static final native int getAllConfigs(int playId, byte[] sysInfos);

    /**
     * 获取设备状态
     *
     * @param playId     播放ID
     * @param deviceType 设备类型
     * @param sysInfo    设备状态
     */
    private static final native int getConfig(int playId, int deviceType, byte[] sysInfo);

    /**
     * 设置设备状态
     *
     * @param playId   播放ID
     * @param sysInfo  设备状态
     * @param infoSize 状态长度
     */
    private static final native int setConfig(int playId, String sysInfo, int infoSize);


    /*----------------------回看------------------------*/

    /**
     * 获取可以回放的日期
     *
     * @param playId 播放ID
     * @param info   返回信息
     */
    private static final native int getRecDateList(int playId, byte[] info);

    /**
     * 获取某日的回放列表
     *
     * @param playId  播放ID
     * @param date    日期
     * @param recList 回放列表
     */
    private static final native int getRecDayList(int playId, String date, byte[] recList);

    /**
     * 开启回放
     *
     * @param playId   播放ID
     * @param playName 回放文件名
     * @param timeZone 时区
     */
    private static final native int startPlayRec(int playId, String playName, String timeZone);

    /**
     * 停止回放
     *
     * @param playId 播放ID
     */
    private static final native int stopPlayRec(int playId);

    private static final native int getVideoWidth(int playId);

    private static final native int getVideoHeight(int playId);

    private static final native int scale(int playId, int full, int scaleX, int scaleY, int centerX, int centerY);

    private static final native int move(int playId, int full, int dx, int dy);

    /*----------------------admin------------------------*/

    /**
     * 设备用户登录
     *
     * @param playId 播放ID
     * @param pwd    用户密码
     */
    private static final native int adminLogin(int playId, String pwd);

    /**
     * 退出时是否强制中断或关闭P2P
     * @param playId   播放ID
     * @param exitFlag 是否强制退出
     */
    private static final native int setExitFlag(int playId, int exitFlag);

    private  static  final native String getSDKVersion();

    /**
     * 设备升级
     * @param playId 播放ID
     */
    private static final native int upgrade(int playId);

    /**
     * 获取设备绑定用户列表
     *
     * @param playId 播放ID
     * @param info   绑定列表
     */
    private static final native int getUserList(int playId, byte[] info);

    /**
     * 移除设备绑定用户
     *
     * @param playId 播放ID
     * @param info   用户列表
     */
    private static final native int removeUsers(int playId, String info);

    /**
     * 创建设备分享串
     *
     * @param playId    播放ID
     * @param adminPwd 管理员密码
     * @param shareName 分享名称
     * @param flagBitmap    权限分配位图
     * @param endTs        截止日期
     * @param shareStr 返回分享串
     */
    private static final native int getShareString(int playId, String adminPwd, String shareName, int flagBitmap, int endTs, byte[] shareStr);

    private static final native String decodeDid(String encodeStr);

    private static final native String getDevOldConfigIP();

    private static final native int getDevOldConfigPort();

    private static final native String getDevNewConfigIP();

    private static final native int getDevNewConfigPort();

    private static final native String getDevMulticastIP();

    private static final native int getDevMulticastPort();

    /**
     * The ordinal of each constant is the type id sent to getConfig, so constants must not be
     * reordered or inserted.
     */
    public static enum DEVICETYPE {
        DeviceType_sw_ver,
        DeviceType_mcu_ver,   //mcu版本号
        DeviceType_mac,    //mac地址
        DeviceType_upg_ver,    //升级版本
        DeviceType_tz,
        DeviceType_low_battery, //低电量设置
        DeviceType_low_power_mode,  //是否是低功耗模型
        DeviceType_sd_total,
        DeviceType_sd_used,
        DeviceType_rec_on,   //录像开关
        DeviceType_led_on,
        DeviceType_pir_on,
        DeviceType_light_sensitivity,
        DeviceType_ring_volume,
        DeviceType_intercom_volume,  //对讲音量设置
        DeviceType_scene,
        DeviceType_log_save,
        DeviceType_client,
        DeviceType_rec_state,
        DeviceType_sd_state,
        DeviceType_utn_open,
        DeviceType_anti_freq,
        DeviceType_wifi_strenth,
        DeviceType_FUNC_FLAG,
        DeviceType_device_mode,
        DeviceType_sub_chan,
        DeviceType_log_level, //调试等级
        DeviceType_photo_flip, //画面翻转
        DeviceType_max,
        DeviceType_sd_format; //格式化
    }

    /**
     * convertLowBattery reports these ordinals as "status", so their order must stay fixed.
     */
    public enum DEV_Battery_Status {
        DEV_BATTERY_UNKNOW, //未知
        DEV_BATTERY_NORMAL, //正常
        DEV_BATTERY_LOW,
        DEV_BATTERY_CHARGING,
        DEV_BATTERY_CHARGED,
        DEV_BATTERY_WIRE   //有线供电
    }

    public enum DEVICEFLIPANGLE {
        TSDeviceFlip_0,
        TSDeviceFlip_90,
        TSDeviceFlip_180,
        TSDeviceFlip_360;
    }

    public static enum P2P_OPERA_FLAG {
        P2P_FLAG_NONE,  // 无效值
        P2P_FLAG_CONN_PRE_EXIT, // 当前连接被新的连接替代不释放p2p资源
    }

    /**
     * The ordinal goes into the config JSON "lang" field and the QR "l" field.
     */
    public static enum DEV_LANG_TYPE {
        DEV_LANG_CN_SIM, //简体中文
        DEVICE_LANG_CN_TRAN, //繁体中文
        DEVICE_LANG_EN //英语
    }
}
