// Stand-in for the device's music player service, which runs as another program. It holds one player
// in memory, loaded from player.json (SD-card songs, scene channels, SD scene folders, an online
// catalogue) when the first client binds and dropped when the last one unbinds or its app process
// has ended. Times run on the main looper's clock: a playing song advances one second per second and reports its progress.
package com.garrafen.support.jdbase;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

final class PlayerService {
    private static final String[] MODES = {"REPEAT_ALL", "REPEAT_ONE", "SHUFFLE", "SINGLE"};
    private static final int DEFAULT_DURATION = 180000;
    private static PlayerService instance;

    private final List<JdbaseAidlClient> clients = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Random random = new Random();
    private final JSONObject data;

    private List<JSONObject> list = new ArrayList<>();
    private String listId;
    private String listName;
    private int listType = -1;
    private int index = -1;
    private int position;
    private boolean playing;
    private String mode = MODES[0];

    private PlayerService() {
        try {
            data = JSON.parseObject(PlayerService.class.getResourceAsStream("player.json"), JSONObject.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static PlayerService connect(JdbaseAidlClient client) {
        // the connections of an app process that has ended (another Application) are gone, as the binder drops them
        if (instance != null) {
            instance.clients.removeIf(c -> c.app != client.app);
            if (instance.clients.isEmpty()) {
                instance.handler.removeCallbacksAndMessages(null);
                instance = null;
            }
        }
        if (instance == null) instance = new PlayerService();
        instance.clients.add(client);
        return instance;
    }

    void disconnect(JdbaseAidlClient client) {
        clients.remove(client);
        if (clients.isEmpty() && instance == this) {
            handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /** The action codes of the app's JdMusicConstant; events go out with its callback codes. */
    String doAction(int code, String arg1, String arg2, JdbaseCallback cb) {
        switch (code) {
            case 10000: start(); break;
            case 10001: pause(); break;
            case 10002: skip(1); break;
            case 10003: skip(-1); break;
            case 10004: seek(Long.parseLong(arg1)); break;
            case 10005: reply(cb, 0, data.getString("channels"), null); break;
            case 10006: playChannel(JSON.parseObject(arg1).getString("id")); break;
            case 10009: playSong(JSON.parseObject(arg1)); break;
            case 10010: reply(cb, 0, mediaInfo(), null); break;
            case 10011: switchInput(arg1); break;
            case 10029: reply(cb, 0, data.getString("sdcard"), null); break;
            case 10030: // a position in the list sent along, or in the current one
                if (arg2 != null) load(JSON.parseArray(arg2, JSONObject.class), null, null, -1);
                int pos = Integer.parseInt(arg1);
                if (pos >= 0 && pos < list.size()) play(pos);
                break;
            case 10031: reply(cb, 0, mode, null); return mode;
            case 10032:
                mode = MODES[(Arrays.asList(MODES).indexOf(mode) + 1) % MODES.length];
                emit(20009, mode, null);
                reply(cb, 0, mode, null);
                break;
            case 10033: reply(cb, 0, JSON.toJSONString(folders(arg1)), null); break;
            case 10034: playFolder(JSON.parseObject(arg1), cb); break;
            case 10036: reply(cb, 0, playList(), null); break;
            case 10037: editPlayList(arg1, cb); break;
            case 10038: browse(JSON.parseObject(arg1), cb); break;
            case 10039: playCategory(JSON.parseObject(arg1).getString("id")); break;
            case 10040: speak("json".equals(arg1) ? JSON.parseObject(arg2).getString("tts") : arg1); break;
            case 10041: emit(40001, arg1, null); break; // the RS-485 transceiver hears its own frame
            case 10042: break; // smart-device voice grammar: no voice engine here
            default: reply(cb, -1, "unknown action " + code, null);
        }
        return null;
    }

    private void reply(JdbaseCallback cb, int code, String data1, String data2) {
        if (cb != null) handler.post(() -> cb.onResult(code, data1, data2));
    }

    private void emit(int code, String data1, String data2) {
        for (JdbaseAidlClient client : clients) reply(client.callback, code, data1, data2);
    }

    private void load(List<JSONObject> songs, String id, String name, int type) {
        list = new ArrayList<>(songs);
        listId = id;
        listName = name;
        listType = type;
        index = -1;
    }

    private void play(int i) {
        handler.removeCallbacks(tick);
        index = i;
        position = 0;
        playing = false;
        emit(20007, list.get(i).toJSONString(), null);
        start();
    }

    private void start() {
        if (playing || index < 0) return;
        playing = true;
        emit(20005, null, null);
        handler.postDelayed(tick, 1000);
    }

    private void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        emit(20006, null, null);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        playing = false;
        index = -1;
        position = 0;
        emit(20008, null, null);
    }

    private void skip(int step) {
        if (list.isEmpty()) return;
        play(mode.equals("SHUFFLE") ? random.nextInt(list.size()) : Math.floorMod(index + step, list.size()));
    }

    private int duration() {
        if (index < 0) return 0;
        int d = list.get(index).getIntValue("duration");
        return d > 0 ? d : DEFAULT_DURATION;
    }

    private void seek(long ms) {
        if (index < 0) return;
        position = (int) Math.max(0, Math.min(ms, duration()));
        emit(20002, null, null);
        emit(20003, String.valueOf(position), String.valueOf(duration()));
        if (playing) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    private void tick() {
        position += 1000;
        if (position < duration()) {
            emit(20003, String.valueOf(position), String.valueOf(duration()));
            handler.postDelayed(tick, 1000);
            return;
        }
        playing = false;
        position = 0;
        emit(20008, null, null);
        if (mode.equals("REPEAT_ONE")) play(index);
        else if (!mode.equals("SINGLE")) skip(1);
    }

    /** Spoken text pauses the music for about a fifth of a second per character, then resumes it. */
    private void speak(String text) {
        if (!playing || text == null) return;
        pause();
        handler.postDelayed(this::start, 200L * text.length());
    }

    private void switchInput(String inputMode) {
        if ("switchmode_sdcard".equals(inputMode)) {
            load(data.getJSONArray("sdcard").toJavaList(JSONObject.class), "sdcard", "SD", -1);
            play(0);
        } else if (!"switchmode_online".equals(inputMode)) {
            pause(); // sound now comes from Bluetooth, USB, the external card or the line input
        }
    }

    private void playSong(JSONObject song) {
        int i = 0;
        while (i < list.size() && !list.get(i).getString("songId").equals(song.getString("songId"))) i++;
        if (i == list.size()) {
            i = index + 1;
            list.add(i, song);
        }
        play(i);
    }

    private void playChannel(String id) {
        for (JSONObject channel : data.getJSONArray("channels").toJavaList(JSONObject.class)) {
            if (!channel.getString("id").equals(id)) continue;
            List<JSONObject> songs = new ArrayList<>();
            for (String songId : channel.getString("songs").split(",")) {
                for (JSONObject song : data.getJSONArray("sdcard").toJavaList(JSONObject.class)) {
                    if (song.getString("songId").equals(songId)) songs.add(song);
                }
            }
            load(songs, id, channel.getString("name"), channel.getIntValue("songListType"));
            if (!songs.isEmpty()) play(0);
        }
    }

    private List<JSONObject> folders(String keyWord) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject folder : data.getJSONArray("folders").toJavaList(JSONObject.class)) {
            if (keyWord != null && folder.getString("folderName").startsWith(keyWord)) found.add(folder);
        }
        return found;
    }

    /** By folderIndex and songIndex among the keyword's folders, or by folderId and songId. */
    private void playFolder(JSONObject req, JdbaseCallback cb) {
        List<JSONObject> folders = folders(req.getString("keyWord"));
        for (int f = 0; f < folders.size(); f++) {
            JSONObject folder = folders.get(f);
            if (req.containsKey("folderId") ? !folder.getString("folderId").equals(req.getString("folderId"))
                    : f != req.getIntValue("folderIndex")) continue;
            List<JSONObject> songs = folder.getJSONArray("songs").toJavaList(JSONObject.class);
            for (int s = 0; s < songs.size(); s++) {
                if (req.containsKey("songId") ? songs.get(s).getString("songId").equals(req.getString("songId"))
                        : s == req.getIntValue("songIndex")) {
                    load(songs, folder.getString("folderId"), folder.getString("folderName"), -1);
                    play(s);
                    reply(cb, 0, "", null);
                    return;
                }
            }
        }
        reply(cb, -1, "no such scene song", null);
    }

    private String mediaInfo() {
        JSONObject info = new JSONObject();
        info.put("eglSong", index < 0 ? null : list.get(index));
        info.put("progress", position);
        info.put("duration", duration());
        info.put("playing", playing);
        return info.toJSONString();
    }

    private String playList() {
        JSONArray songs = new JSONArray();
        for (JSONObject s : list) {
            JSONObject song = new JSONObject();
            song.put("song_id", s.get("songId"));
            song.put("song_name", s.get("name"));
            song.put("singers", s.get("singer"));
            song.put("source", s.getIntValue("sourceType"));
            song.put("islocal", s.getIntValue("isLocal"));
            song.put("pic_url", s.get("imgPath"));
            song.put("uri", s.get("path"));
            songs.add(song);
        }
        JSONObject playList = new JSONObject();
        playList.put("song_list_id", listId);
        playList.put("song_list_type", listType);
        playList.put("song_list_name", listName);
        playList.put("md5", md5());
        playList.put("songs", songs);
        return playList.toJSONString();
    }

    /** "all" empties the list; an index removes that song. Answers the new list's md5. */
    private void editPlayList(String what, JdbaseCallback cb) {
        if ("all".equals(what)) {
            list.clear();
            stop();
        } else {
            int i = Integer.parseInt(what);
            if (i < 0 || i >= list.size()) {
                reply(cb, -1, "no song at " + what, null);
                return;
            }
            list.remove(i);
            if (i < index) index--;
            else if (i == index && list.isEmpty()) stop();
            else if (i == index) play(i % list.size());
        }
        reply(cb, 0, md5(), null);
    }

    /** The md5 of the list's song ids, which changes with every edit. */
    private String md5() {
        StringBuilder ids = new StringBuilder();
        for (JSONObject s : list) ids.append(s.getString("songId")).append(',');
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(ids.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(JSONArray nodes, String id) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            JSONObject found = id.equals(node.getString("id")) ? node : find(node.getJSONArray("children"), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The children of the requested category (the catalogue's top without an id), one page of them
     * when the request carries pageInfo. The kind says "category" or "songs"; ":last" marks songs,
     * the catalogue's last level, and ":end" the final page.
     */
    private void browse(JSONObject req, JdbaseCallback cb) {
        String id = req.getString("id");
        JSONObject node = id == null ? null : find(data.getJSONArray("catalogue"), id);
        if (id != null && node == null) {
            reply(cb, -1, "no category " + id, null);
            return;
        }
        JSONArray items = node == null ? data.getJSONArray("catalogue") : node.getJSONArray("children");
        String kind = "category";
        if (items == null) {
            items = node.getJSONArray("songs");
            kind = "songs:last";
        }
        int from = 0, to = items.size();
        JSONObject page = req.getJSONObject("pageInfo");
        if (page != null) {
            from = Math.min(to, (page.getIntValue("pageIndex") - 1) * page.getIntValue("pageSize"));
            to = Math.min(to, from + page.getIntValue("pageSize"));
        }
        JSONArray answer = new JSONArray();
        for (Object o : items.subList(from, to)) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            item.remove("children");
            item.remove("songs");
            answer.add(item);
        }
        reply(cb, 0, to == items.size() ? kind + ":end" : kind, answer.toJSONString());
    }

    private void playCategory(String id) {
        JSONObject node = id == null ? null : find(data.getJSONArray("catalogue"), id);
        if (node == null || node.getJSONArray("songs") == null) return;
        load(node.getJSONArray("songs").toJavaList(JSONObject.class), id, node.getString("name"), node.getIntValue("songListType"));
        play(0);
    }
}
