/*
 * Holds the codes shared with the music service: the intent action that names the service, request
 * codes that JdMusicOpenApi passes to JdbaseAidlClient.doAction, callback codes that arrive in
 * JdbaseCallback.onResult, and media state values. Request codes sit in the 10000 range, playback
 * callbacks in the 20000 range, and the 485 data callback at 40001.
 */
package com.garrafen.jdmusicsdk;

/**
 * 常量
 */

public class JdMusicConstant {

    /**
     * JdMusicOpenApi.init passes this string to the JdbaseAidlClient constructor as the action of
     * the service to bind.
     */
    public static final String ACTION_MUSIC="com.garrafen.jdmediarender.JDMusicPlayerService";
    /**返回码*/
    public static final int RESULT_OK=0;


    /**
     * 其他请求
     */

    /** 检查授权状态 */
    public static final int CHECK_AUTH = 100;
    /** 开始授权 */
    public static final int START_AUTH = 101;


    /**action*/
    public static final int PLAY = 10000;
    /**
     * JdMusicOpenApi sends PAUSE, NEXT and PREV with no payload, so all three string and callback
     * arguments of doAction are null.
     */
    public static final int PAUSE =10001; //暂停
    public static final int NEXT=10002;//下一曲
    public static final int PREV=10003;//上一曲
    /**
     * seekTo builds the payload by turning the long position into a decimal string, so 90000 is
     * sent as "90000".
     */
    public static final int SEEKTO = 10004; //进度定位
    /**
     * querySceneMusic sends this with no payload, and the channel list comes back through the
     * JdbaseCallback that the caller supplies.
     */
    public static final int QUERY_CHANNEL = 10005;//查询场景音乐频道
    /**
     * playSceneMusic sends the channel serialized by fastjson, and it skips the call when the
     * channel is null.
     */
    public static final int PLAY_CHANNEL =10006;//播放场景音乐频道
    /**
     * playSong sends the whole song object as JSON in the first data argument.
     */
    public static final int PLAY_SONG =10009; //播放单曲
    /**
     * getJdMediaInfo sends this with only the caller's callback, which receives the result.
     */
    public static final int QUERY_PLAYER_INFO=10010;//查询Media信息
    //Full  mini 设备模式切换
    public static final int SWITCH_DEVICE_MODE = 10011;
    //查询sd卡歌曲
    public static final int QUERY_SDCARD_SONGS = 10029;
    //播放某个列表下的音乐
    public static final int PLAY_SONG_BY_LIST_POS = 10030;
    //查询列表循环类型
    public static final int QUERY_LIST_MODE = 10031;
     //切换列表循环类型
    public static final int SWITCH_LIST_MODE = 10032;
    //查询本地场景音乐列表
    public static final  int QUERY_LOCAL_SCENE_SONGS =10033;
    //播放场景音乐
    public static final int PLAY_LOCAL_SCENE_SONGS =10034;
    //查询播放列表
    public static final int QUERY_PLAY_LIST =10036;
    //编辑修改播放列表
    public static final int EDIT_PLAY_LIST=10037;
    //拉取线上乐库分类
    public static final int GET_ONLINE_RESOURCE=10038;
    //播放B类分类
    public static final int PLAY_BCATEGORY=10039;
    //播放TTS
    public static final int PLAY_TTS=10040;
    //发送485数据
    public static final int SEND_485_DATA=10041;
    //启用智能设备语法
    public static final int ENABLE_SMART_GRAMMAR=10042;

    /**callback*/
    //准备
    public static final int PREPARED_CALLBACK=20001;
    /**
     * JdMusicOpenApi's callback receives these codes as callBackCode, logs them and forwards them
     * unchanged to JdMusicDataListener.
     */
    public static final int SEEKCOMPLETED_CALLBACK=20002;
    //进度
    public static final int PROGRESS_CALLBACK=20003;
    //缓存
    public static final int BUFFER_PROGRESS_CALLBACK=20004;
    //开始
    public static final int START_CALLBACK=20005;
    //暂停
    public static final int PAUSE_CALLBACK=20006;
    //曲目
    public static final int SONG_CHANGE_CALLBACK=20007;
    //完成
    public static final int COMPLETED_CALLBACK=20008;
   //列表循环播放模式改变
    public static final int LIST_MODE_CALLBACK=20009;
    //485
    public static  final int DATA_485_CHANGE_CALLBACK=40001;


    /**media state*/
    public static final int MEDIA_STATE_IDLE = -1;
    //播放器准备
    public static final int MEDIA_STATE_PREPARED =1;
    //正在播放
    public static final int MEDIA_STATE_PLAYING = 2 ;
    // 暂停播放
    public static final int MEDIA_STATE_PAUSE = 3 ;


}
