package com.garrafen.jdmusicsdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdmusicsdk.entity.BCategory;
import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.garrafen.jdmusicsdk.entity.TTS;
import com.garrafen.support.jdbase.JdbaseAidlClient;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.List;

/**
 * A process-wide singleton binds to the music service through JdbaseAidlClient and turns each
 * playback, query and device command into one doAction call, with a request code from
 * JdMusicConstant and string payloads, many of them fastjson-serialized objects. init must run
 * first: it creates the client, tracks connection state, registers a shared callback that logs
 * every result and passes it to the listener, and then binds. Until init runs the client is null,
 * so each command method does nothing and queryListMode returns null. Results arrive through the
 * JdbaseCallback passed to a call, through the shared listener, or, for queryListMode only, as the
 * return value.
 */
public class JdMusicOpenApi {
    /**
     * This is the shared result sink. While it is null, results reaching the init callback are
     * only logged.
     */
    public JdMusicDataListener listener;
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a partly constructed instance.
     */
    private static volatile JdMusicOpenApi instance;
    private Context mContext;
    /**
     * This flag becomes true only when the service connection callback fires, and it resets to
     * false on disconnect.
     */
    private boolean isConnected=false;
    /**
     * The default is true. Only a false value is replayed to the service when the connection is
     * made.
     */
    private boolean enableSmartDeviceGrammar=true;


    /**
     * 默认构造器
     */
    private JdMusicOpenApi() {

    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from creating two instances.
     */
    public static JdMusicOpenApi getInstance() {
        if (instance == null) {
            synchronized (JdMusicOpenApi.class) {
                if (instance == null) {
                    instance = new JdMusicOpenApi();
                }
            }
        }
        return instance;
    }


    private  static  final  String  TAG="JdMusicOpenApi";

    private JdbaseAidlClient jdbaseAidlClient;

    /**
     * Each call builds a new client for the given context, so commands go to the most recently
     * created client.
     */
    public void init(Context context){
        this.mContext=context;
        jdbaseAidlClient =new JdbaseAidlClient(mContext,JdMusicConstant.ACTION_MUSIC);
        jdbaseAidlClient.setOnServiceConnecedListener(new JdbaseAidlClient.ServiceConnectListener() {
            @Override
            public void onServiceConnected() {
                isConnected=true;
                // A false setting is resent whenever the service connects. A disable that
                // enableSmartDeviceGrammar(false) requested before binding finished, or before a
                // reconnect, therefore still reaches the service.
                if(!enableSmartDeviceGrammar){
                    jdbaseAidlClient.doAction(JdMusicConstant.ENABLE_SMART_GRAMMAR,String.valueOf(enableSmartDeviceGrammar),null,null);
                }
            }

            @Override
            public void onServiceDisconnected() {
                isConnected=false;
            }
        });
        jdbaseAidlClient.setCallback(new JdbaseCallback() {
            @Override
            public void onResult(int callBackCode, String data1, String data2) {
                // Every callback code is logged with both data strings, whether or not a listener
                // is set.
                Log.d(TAG, "onCallBack callBackCode:"+callBackCode+"  data1:"+data1+"   data2:"+data2);
                if(listener!=null){
                    listener.onMessageReceiver(callBackCode,data1,data2);
                }
            }
        });
        // Binding comes last so that the connect listener and callback are in place before any
        // connection event can arrive.
        jdbaseAidlClient.bindService();
    }
    public void setJdMusicDataListener(JdMusicDataListener listener){
        this.listener=listener;
    }


    public boolean  isConnected(){
        return  isConnected;
    }


    /**
     * The client is kept after unbinding, and isConnected changes only when the disconnect
     * callback fires.
     */
    public void unbindMusicService(){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.unbindService();
        }

    }

        //启动播放
    public void start(){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY,null,null,null);
        }

    }
    //暂停
    public  void pause( ){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PAUSE,null,null,null);
        }


    }

    //下一首
    public void next(){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.NEXT,null,null,null);
        }

    }

    public  void prev(){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PREV,null,null,null);
        }

    }

    public void seekTo(long time){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.SEEKTO,String.valueOf(time),null,null);
        }
    }

    /**
     * The player information is delivered to extCallback rather than returned.
     */
    public void getJdMediaInfo(JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.QUERY_PLAYER_INFO,null,null,extCallback);
        }
    }

    public void getSdcardSongs(JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.QUERY_SDCARD_SONGS,null,null,extCallback);
        }
    }
    //播放单曲
    public void playSong(EglSong song){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_SONG, JSON.toJSONString(song),null,null);
        }

    }

    //播放某个列表下的音乐
    public void playSongByIndex(List<EglSong> list,int index){
        if(jdbaseAidlClient !=null){
            // The index goes in data1 as text and the serialized list in data2, so index 2 of a
            // three-song list sends "2" plus the JSON array.
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_SONG_BY_LIST_POS,String.valueOf(index),JSON.toJSONString(list),null);
        }

    }
    //播放某个列表下的音乐
    public void playSongByIndex(int index){
        if(jdbaseAidlClient !=null){
            // This overload sends the same code with data2 null, so no list is passed to the
            // service.
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_SONG_BY_LIST_POS,String.valueOf(index),null,null);
        }
    }

    public void querySceneMusic(JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.QUERY_CHANNEL,null,null,extCallback);
        }

    }

    public void playSceneMusic(JDMusicChannel channel){
        // A null channel is dropped here rather than serialized.
        if(jdbaseAidlClient !=null&& channel!=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_CHANNEL,JSON.toJSONString(channel),null,null);
        }
    }

    public void switchListMode(JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.SWITCH_LIST_MODE,null,null,extCallback);
        }
    }


    /**
     * This is the only command whose result is returned directly: the string that doAction
     * returns, or null before init.
     */
    public String queryListMode(){
        if(jdbaseAidlClient !=null){
           return jdbaseAidlClient.doAction(JdMusicConstant.QUERY_LIST_MODE,null,null,null);
        }
        return null;

    }


    public void queryLocalSceneMusic(String json,JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){

            // The caller's JSON is passed through unchanged as data1.
            jdbaseAidlClient.doAction(JdMusicConstant.QUERY_LOCAL_SCENE_SONGS,json,null,extCallback);

        }
    }

    public void playLocalSceneMusic(String json,JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_LOCAL_SCENE_SONGS,json,null,extCallback);
        }

    }
    //请求播放列表
    public  void queryPlayList(String listId, JdbaseCallback extCallback){
            if(jdbaseAidlClient !=null){
                jdbaseAidlClient.doAction(JdMusicConstant.QUERY_PLAY_LIST,listId,null,extCallback);
            }
    }

    public void editPlayList(String json, JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.EDIT_PLAY_LIST,json,null,extCallback);
        }
    }

    public void queryOnlineMusic( String fatherId, JdbaseCallback extCallback){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.GET_ONLINE_RESOURCE,fatherId,null,extCallback);
        }
    }


    @Deprecated
    public void playTTS(String text,boolean isInterrupt){
        if(jdbaseAidlClient !=null){
            // The raw text goes in data1 and the interrupt flag in data2 as "true" or "false".
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_TTS,text,String.valueOf(isInterrupt),null);
        }
    }

    public void playTTS(TTS tts){
        if(jdbaseAidlClient !=null){
            // Here data1 is the literal "json" and data2 the serialized TTS object, whereas the
            // other overload puts the raw text in data1.
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_TTS,"json",JSON.toJSONString(tts),null);
        }
    }

    public void playBCategory(BCategory category){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.PLAY_BCATEGORY,JSON.toJSONString(category),null,null);
        }
    }

    public void send485Data(String data){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.SEND_485_DATA,data,null,null);
        }
    }
    /**
     * The flag is stored even when the client is null, so a false value set before init is still
     * sent once the service connects.
     */
    public void enableSmartDeviceGrammar(boolean enable){
            enableSmartDeviceGrammar=enable;
            if(jdbaseAidlClient !=null){
                jdbaseAidlClient.doAction(JdMusicConstant.ENABLE_SMART_GRAMMAR,String.valueOf(enable),null,null);
            }
    }


    public void switchDeviceMode(String mode){
        if(jdbaseAidlClient !=null){
            jdbaseAidlClient.doAction(JdMusicConstant.SWITCH_DEVICE_MODE,mode,null,null);
        }
    }

    /**
     * setJdMusicDataListener registers an implementation, and the callback that init installs
     * invokes it for each result.
     */
    public interface JdMusicDataListener{
        /**
         * Receives callBackCode, data1 and data2 of JdbaseCallback.onResult unchanged.
         */
        void onMessageReceiver(int callBackCode,String data1 ,String data2);
    }


}
