package com.garrafen.support.jdplay.speaker;

import android.text.TextUtils;

import com.garrafen.support.jdplay.api.JdPlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

/**
 * One simulated speaker of ShadowJdPlay's network: its settings start from its entry in
 * speakers.json and change with the requests it answers. It plays the play list the phone sends
 * (songs with an http(s) or file URL; any other path is a play error) and reports its play state
 * after every media command.
 */
class Speaker {
    final JSONObject state;
    boolean plugged = true;

    private final JSONArray alarms = new JSONArray();
    private int alarmSeq;
    private final JSONObject accounts = new JSONObject();
    private JSONObject login;
    private final JSONArray shares = new JSONArray();

    private JSONObject list;
    private int index = -1;
    private int pendingPos;
    private int playstate;
    private int position;
    private int duration;
    private String playmode = "REPEAT_ALL";

    Speaker(JSONObject state) {
        this.state = state;
    }

    JSONObject info(boolean netUp) throws JSONException {
        return new JSONObject().put("uuid", state.getString("uuid")).put("name", state.getString("name"))
                .put("onlineStatus", netUp ? 1 : 0)
                .put("softwareVersion", state.getJSONObject("software").toString())
                .put("hardwareVersion", state.getJSONObject("hardware").toString())
                .put("swRand", state.getString("swRand"));
    }

    /** The reply to a request, or null for none. */
    String handle(int type, int action, String args) throws Exception {
        if (!plugged) {
            return null;
        }
        return type == JdPlay.PAYLOAD_TYPE_DEVICE ? device(action, args)
                : type == JdPlay.PAYLOAD_TYPE_MEDIA ? media(action, args) : null;
    }

    private static String result(int code, String data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data).toString();
    }

    private static int find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String device(int action, String args) throws JSONException {
        JSONObject bt = state.getJSONObject("bluetooth");
        JSONObject led = state.getJSONObject("led");
        JSONObject software = state.getJSONObject("software");
        JSONObject firmware = state.getJSONObject("firmware");
        boolean newer = firmware.getInt("verCode") > software.getInt("verCode");
        switch (action) {
            case JdPlay.DEVICE_GET_DEVICE_MODE:
                return new JSONObject().put("deviceModes", state.getJSONArray("modes"))
                        .put("currentMode", state.getString("currentMode")).toString();
            case JdPlay.DEVICE_SET_DEVICE_MODE:
                if (find(state.getJSONArray("modes"), "modeKey", args) < 0) {
                    return result(-1, "unknown mode");
                }
                state.put("currentMode", args);
                ShadowJdPlay.event(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_CHNAGE_MODE, args);
                return result(0, args);
            case JdPlay.DEVICE_SET_DEVICE_NAME:
                if (TextUtils.isEmpty(args)) {
                    return result(-1, "empty name");
                }
                state.put("name", args);
                ShadowJdPlay.devicesChanged();
                return result(0, args);
            case JdPlay.DEVICE_GET_BINDERS:
                return state.getJSONArray("binders").toString();
            case JdPlay.DEVICE_QQ_UNBINDERS: {
                JSONArray binders = state.getJSONArray("binders");
                for (int i = binders.length() - 1; i >= 0; i--) {
                    if (binders.getJSONObject(i).getInt("binderType") == 1) {
                        binders.remove(i);
                    }
                }
                return result(0, "");
            }
            case JdPlay.DEVICE_GET_STORAGE_SONGS: {
                JSONObject query = new JSONObject(args);
                String mode = query.getString("modeKey");
                JSONArray songs = songs(state.getJSONObject("storage").optJSONArray(mode),
                        "file:///mnt/sdcard/Music/", -1);
                return new JSONObject().put("modeKey", mode).put("total", songs.length())
                        .put("pageIndex", query.getInt("pageIndex"))
                        .put("songs", page(songs, query.getInt("pageIndex"), query.getInt("pageSize"))).toString();
            }
            case JdPlay.DEVICE_SET_ALARM: {
                String id = String.valueOf(++alarmSeq);
                alarms.put(new JSONObject(args).put("id", id));
                return id;
            }
            case JdPlay.DEVICE_UPDATE_ALARM:
            case JdPlay.DEVICE_DELETE_ALARM: {
                boolean delete = action == JdPlay.DEVICE_DELETE_ALARM;
                int i = find(alarms, "id", delete ? args : new JSONObject(args).optString("id"));
                if (i < 0) {
                    return "0";
                }
                if (delete) {
                    alarms.remove(i);
                } else {
                    alarms.put(i, new JSONObject(args));
                }
                return "1";
            }
            case JdPlay.DEVICE_QUERY_ALARM:
                return new JSONObject().put("alarms", alarms).toString();
            case JdPlay.DEVICE_CHECK_UPDATE:
                return newer ? "V" + firmware.getInt("verCode") + ": " + firmware.getString("notes") : "";
            case JdPlay.DEVICE_START_UPDATE:
                if (!newer) {
                    return "已是最新版本";
                }
                software.put("verCode", firmware.getInt("verCode"));
                ShadowJdPlay.devicesChanged();
                return "已升级到 V" + firmware.getInt("verCode");
            case JdPlay.DEVICE_GET_BT_NAME:
                return bt.getString("name");
            case JdPlay.DEVICE_SET_BT_NAME:
                if (TextUtils.isEmpty(args)) {
                    return result(-1, "empty name");
                }
                bt.put("name", args);
                return result(0, args);
            case JdPlay.DEVICE_GET_BT_PWD:
                return result(0, bt.getString("pwd"));
            case JdPlay.DEVICE_SET_BT_PWD:
                // A Bluetooth PIN is four digits; the speaker echoes the PIN it now holds.
                if (args.matches("\\d{4}")) {
                    bt.put("pwd", args);
                }
                return bt.getString("pwd");
            case JdPlay.DEVICE_SET_DEVICE_STATUS:
                if (!"screenOn".equals(args) && !"screenOff".equals(args)) {
                    return result(-1, "unknown status");
                }
                state.put("screen", "screenOn".equals(args) ? 1 : 0);
                return result(0, args);
            case JdPlay.DEVICE_GET_SHUTDOWN_STATUS:
                return String.valueOf(state.getInt("screen"));
            case JdPlay.DEVICE_SET_LED_MODE:
                led.put("night", "1".equals(args) ? 1 : 0);
                return result(0, args);
            case JdPlay.DEVICE_GET_LED_MODE:
                return String.valueOf(led.getInt("night"));
            case JdPlay.DEVICE_SET_LED_BRIGHT: {
                int bright = number(args);
                if (bright < 0 || bright > 100) {
                    return result(-1, "brightness out of range");
                }
                led.put("bright", bright);
                return result(0, args);
            }
            case JdPlay.DEVICE_GET_LED_BRIGHT:
                return String.valueOf(led.getInt("bright"));
            case JdPlay.DEVICE_REGISTER_SMART_ACCOUNT: {
                JSONObject account = new JSONObject(args);
                String email = account.getString("email");
                if (accounts.has(email)) {
                    return result(-1, "账号已存在");
                }
                accounts.put(email, account);
                return result(0, email);
            }
            case JdPlay.DEVICE_SMART_LOGIN: {
                JSONObject request = new JSONObject(args);
                JSONObject account = accounts.optJSONObject(request.getString("usr"));
                if (account == null || !account.getString("pwd").equals(request.getString("pwd"))) {
                    return result(-1, "用户名或密码错误");
                }
                login = new JSONObject().put("vendor", request.getString("vendor")).put("usr", request.getString("usr"));
                return result(0, request.getString("usr"));
            }
            case JdPlay.DEVICE_SMART_LOGOUT:
            case JdPlay.DEVICE_SMART_LOGINFO:
                if (login == null) {
                    return result(-1, "未登录");
                }
                String info = login.toString();
                if (action == JdPlay.DEVICE_SMART_LOGOUT) {
                    login = null;
                }
                return result(0, info);
            case JdPlay.DEVICE_SHARE_RESULT:
                shares.put(new JSONObject(args));
                return result(0, "");
            case JdPlay.DEVICE_QUIT_SHARE: {
                int i = find(shares, "homeId", new JSONObject(args).optString("homeId"));
                if (i < 0) {
                    return result(-1, "未加入该家庭");
                }
                shares.remove(i);
                return result(0, "");
            }
            default:
                return null;
        }
    }

    private String media(int action, String args) throws Exception {
        switch (action) {
            case JdPlay.MEDIA_DATASOURCE:
                if (args.startsWith("epos=")) {
                    JSONObject epos = new JSONObject(args.substring(5));
                    if (list != null && list.optString("md5").equals(epos.optString("md5"))) {
                        play(epos.getInt("pos"));
                    } else {
                        pendingPos = epos.getInt("pos");
                        ShadowJdPlay.event(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_ON_DATASOURCE_MISMATCH, epos.optString("md5"));
                    }
                } else {
                    list = new JSONObject(args);
                    ShadowJdPlay.event(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_PLAYLIST, list.toString());
                    play(list.optInt("pos", pendingPos));
                }
                return null;
            case JdPlay.MEDIA_PLAY:
            case JdPlay.MEDIA_PAUSE:
                if (index >= 0) {
                    playstate = action == JdPlay.MEDIA_PLAY ? 1 : 0;
                    report();
                }
                return null;
            case JdPlay.MEDIA_NEXT:
            case JdPlay.MEDIA_PREV:
                if (list != null && list.getJSONArray("songs").length() > 0) {
                    int n = list.getJSONArray("songs").length();
                    play("SHUFFLE".equals(playmode) ? new Random().nextInt(n)
                            : (index + (action == JdPlay.MEDIA_NEXT ? 1 : -1) + n) % n);
                }
                return null;
            case JdPlay.MEDIA_SEEK:
                position = Math.max(0, Math.min(number(args), duration));
                report();
                return null;
            case JdPlay.MEDIA_VOLUME:
                state.put("volume", Math.max(0, Math.min(number(args), 100)));
                report();
                return null;
            case JdPlay.MEDIA_PLAYMODE:
                playmode = args;
                report();
                return null;
            case JdPlay.MEDIA_DATASOURCE_INDEX:
                play(number(args));
                return null;
            case JdPlay.MEDIA_PLAYLIST:
                return list == null ? JdPlay.RESULT_NOT_MODIFY : list.toString();
            case JdPlay.MEDIA_GET_MUSIC_RESOURCE:
                return catalogue(new JSONObject(args));
            case JdPlay.MEDIA_EDITE_PLAYLIST:
                return edit(args);
            case JdPlay.MEDIA_SEARCH_MUSIC: {
                JSONArray found = new JSONArray();
                JSONArray categories = catalogue().getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONArray songs = songs(categories.getJSONObject(i));
                    for (int j = 0; j < songs.length(); j++) {
                        JSONObject song = songs.getJSONObject(j);
                        if (song.getString("name").contains(args) || song.getString("singer").contains(args)) {
                            found.put(song);
                        }
                    }
                }
                return new JSONObject().put("code", 0).put("data", found.toString()).toString();
            }
            default:
                return null;
        }
    }

    private static JSONObject catalogue() throws JSONException {
        return ShadowJdPlay.sWorld.getJSONObject("catalogue");
    }

    /** Rows [id, name, singer, seconds] as the songs the phone's resource lists hold. */
    private static JSONArray songs(JSONArray rows, String base, int source) throws JSONException {
        JSONArray songs = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            songs.put(new JSONObject().put("songId", row.getString(0)).put("name", row.getString(1))
                    .put("singer", row.getString(2)).put("path", base + row.getString(0) + ".mp3")
                    .put("sourceType", source).put("isLocal", 2));
        }
        return songs;
    }

    private static JSONArray songs(JSONObject category) throws JSONException {
        return songs(category.getJSONArray("songs"), catalogue().getString("baseUrl"), category.getInt("songListType"));
    }

    /** Page pageIndex (from 1) of pageSize items. */
    private static JSONArray page(JSONArray items, int pageIndex, int pageSize) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < Math.min(items.length(), pageIndex * pageSize); i++) {
            page.put(items.get(i));
        }
        return page;
    }

    /** The top categories for a request without id, else the songs of the category asked for. */
    private static String catalogue(JSONObject param) throws JSONException {
        JSONArray categories = catalogue().getJSONArray("categories");
        JSONArray items = new JSONArray();
        String kind = "songs";
        String id = param.optString("id");
        if (TextUtils.isEmpty(id)) {
            kind = "category";
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                items.put(new JSONObject().put("id", category.getString("id")).put("name", category.getString("name"))
                        .put("songListType", category.getInt("songListType")));
            }
        } else if (find(categories, "id", id) >= 0) {
            items = songs(categories.getJSONObject(find(categories, "id", id)));
        } else {
            return result(-1, "no such category");
        }
        JSONObject pageInfo = param.optJSONObject("pageInfo");
        int pageIndex = pageInfo == null ? 1 : pageInfo.getInt("pageIndex");
        int pageSize = pageInfo == null ? Math.max(1, items.length()) : pageInfo.getInt("pageSize");
        boolean end = pageIndex * pageSize >= items.length();
        return new JSONObject().put("code", 0).put("format", kind + (end ? ":end" : ""))
                .put("data", page(items, pageIndex, pageSize).toString()).toString();
    }

    private int seconds(String songId) throws JSONException {
        JSONArray categories = catalogue().getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray rows = categories.getJSONObject(i).getJSONArray("songs");
            for (int j = 0; j < rows.length(); j++) {
                if (rows.getJSONArray(j).getString(0).equals(songId)) {
                    return rows.getJSONArray(j).getInt(3);
                }
            }
        }
        return 0;
    }

    private void play(int i) throws JSONException {
        JSONArray songs = list == null ? new JSONArray() : list.getJSONArray("songs");
        if (i < 0 || i >= songs.length()) {
            return;
        }
        JSONObject song = songs.getJSONObject(i);
        index = i;
        position = 0;
        duration = seconds(song.optString("song_id")) * 1000;
        String url = song.optString("song_url");
        playstate = url.matches("(https?|file)://.+") ? 1 : 0;
        report();
        if (playstate == 0) {
            ShadowJdPlay.event(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_REPORT_PLAY_ERRO, url);
        }
    }

    private void report() throws JSONException {
        JSONObject states = new JSONObject().put("volume", state.getInt("volume")).put("duration", duration)
                .put("position", position).put("playstate", playstate).put("playmode", playmode);
        if (index >= 0) {
            JSONObject song = list.getJSONArray("songs").getJSONObject(index);
            states.put("metadata", new JSONObject()
                    .put("id", new JSONObject().put("songId", song.optString("song_id")).toString())
                    .put("title", song.optString("song_name")).put("creator", song.optString("singers"))
                    .put("uri", song.optString("song_url")).put("albumurl", song.optString("pic_url")));
        }
        ShadowJdPlay.event(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_REPORT_STATES, states.toString());
    }

    /** "remove:all", "remove:<pos>" or a song to play next; answers with the list's new md5. */
    private String edit(String args) throws Exception {
        if (list == null) {
            return result(-1, "no play list");
        }
        JSONArray songs = list.getJSONArray("songs");
        if ("remove:all".equals(args)) {
            list = null;
            index = -1;
            playstate = 0;
            report();
            return result(0, "");
        }
        if (args.startsWith("remove:")) {
            int i = number(args.substring(7));
            if (i < 0 || i >= songs.length()) {
                return result(-1, "no such song");
            }
            songs.remove(i);
            if (i < index) {
                index--;
            } else if (i == index) {
                index = -1;
                playstate = 0;
                play(Math.min(i, songs.length() - 1));
            }
        } else {
            JSONObject song = new JSONObject(args);
            JSONObject entry = new JSONObject().put("song_id", song.optString("songId"))
                    .put("song_name", song.optString("name")).put("singers", song.optString("singer"))
                    .put("pic_url", song.optString("imgPath")).put("song_url", song.optString("path"))
                    .put("source", song.optInt("sourceType")).put("islocal", song.optInt("isLocal"));
            int old = find(songs, "song_id", entry.getString("song_id"));
            if (old >= 0) {
                songs.remove(old);
                if (old < index) {
                    index--;
                }
            }
            JSONArray moved = new JSONArray();
            for (int i = 0; i <= songs.length(); i++) {
                if (i == index + 1) {
                    moved.put(entry);
                }
                if (i < songs.length()) {
                    moved.put(songs.get(i));
                }
            }
            list.put("songs", moved);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                list.getJSONArray("songs").toString().getBytes(StandardCharsets.UTF_8));
        list.put("md5", String.format("%032x", new BigInteger(1, digest)));
        ShadowJdPlay.event(JdPlay.PAYLOAD_TYPE_MEDIA, JdPlay.MEDIA_PLAYLIST, list.toString());
        return result(0, list.getString("md5"));
    }
}
