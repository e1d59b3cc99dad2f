/*
 * Lists the mattresses held by the APP singleton in a two-column grid and, when there is at least
 * one, opens a live event connection for them. getTicket runs on a worker thread and works in
 * steps. It trades the operator token for a bearer token, then posts a fresh ticket to the gateway
 * for the guardian of the first mattress. If the reply carries "ticket", it opens a Socket.IO
 * connection whose query repeats that ticket and emits the subscription once connected. The worker
 * thread writes token, subscribe and socket, which the connect listener, showMattressInfo and the
 * back and destroy paths read later. Failures reach the screen only as toasts sent through the
 * handler.
 */
package com.hg.newhome.activity.control;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.MattressListAdapter;
import com.hg.newhome.model.Mattress;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MattressActivity extends AppCompatActivity {

    private RecyclerView rvDevice ;
    private MattressListAdapter adapter ;
    private List<Mattress> list;

    private APP app ;
    private String token ;
    private JSONArray subscribe ;
    private Socket socket ;

    /**
     * Built with the activity on the main thread, so handleMessage runs there and worker threads
     * can show toasts through it: what 0 shows the network error string, what 1 shows the String
     * carried in obj, and any other value is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(MattressActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String str = (String) msg.obj;
                    Toast.makeText(MattressActivity.this,str,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // From M the status bar is white with dark icons; on Lollipop the light-icon flag is not
        // available, so a half-transparent grey is used instead, and older versions keep the
        // theme's bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        }

        setContentView(R.layout.activity_mattress);
        Toolbar toolbar = findViewById(R.id.toolbar) ;
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        app = APP.getInstance();

        // This same list is read again on worker threads by getTicket and showMattressInfo, which
        // index into it.
        list = app.getMattress() ;

        rvDevice = findViewById(R.id.rv_device) ;
        rvDevice.setLayoutManager(new GridLayoutManager(this,2));
        adapter = new MattressListAdapter(this,list) ;
        rvDevice.setAdapter(adapter);

        // With an empty list no ticket is requested and socket stays null, so the back and destroy
        // paths skip the disconnect.
        if(list.size()>0){
            Log.w("febit","guard "+list.size());
            getTicket(list.get(0).getGuardianId());
        }


    }

    /**
     * The socket is disconnected here and when the screen is destroyed. It stays null if the
     * ticket flow never reached the connect step.
     */
    @Override
    public void onBackPressed() {
        if(socket != null){
            socket.disconnect();
            socket = null ;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Repeats the onBackPressed cleanup so the connection is also closed when the activity
        // ends another way; because the field is nulled, running both paths disconnects only once.
        if(socket != null){
            socket.disconnect();
            socket = null ;
        }
        super.onDestroy();
    }

    /**
     * All work runs on a new thread because OkHttp's blocking execute() must not run on the main
     * thread. Any exception, such as a JSON key missing from a reply or an I/O error, is only
     * printed and no toast is shown.
     */
    public void getTicket(final String guardianId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The reply is parsed as JSON: a true "result" means it also holds "token",
                    // and false means it holds "retMsg".
                    String tokenReply = Utils.getContent("https://app.vendor.example/smarthome/api/thirdparty/dht", "operatorToken=" + APP.operatorToken);
                    token = tokenReply ;
                    Log.w("febit","token response received");
                    JSONObject object = new JSONObject(tokenReply);
                    boolean result = object.getBoolean("result") ;
                    if(result){
                        // 成功
                        token = object.getString("token");
                        // The same ticket value goes into this POST body and later into the socket
                        // query string at the connect step.
                        String ticket = StringUtils.getUUID() ;
                        Log.w("febit","ticket created");
                        RequestBody body = RequestBody.create(Utils.JSON,"{\"ticket\":\""+ticket+"\"}");
                        String url = "https://api.51aijia.ren/gateway/guardians/"+guardianId+"/tickets" ;
                        Log.w("febit",url);
                        Request request = new Request.Builder()
                                .url(url)
                                .header("Content-Type","application/json")
                                .addHeader("Authorization","Bearer "+token)
                                .post(body)
                                .build();
                        OkHttpClient client = new OkHttpClient();
                        Response response = client.newCall(request).execute() ;
                        // A non-2xx status posts message 0 and ends the thread. A 2xx reply
                        // without a "ticket" key ends it silently, with no socket created.
                        if(response.isSuccessful()){
                            String info = response.body().string();
                            Log.w("febit","ticket response received");
                            JSONObject ticketReply = new JSONObject(info);
                            if(ticketReply.has("ticket")){
                                // subscribe to the events of the first mattress only
                                JSONArray array = new JSONArray();

                                // The payload built here has the shape [{"devices":[{"dsn":"<dsn
                                // of the mattress>"}]}].
                                for(int i=0;i<1;i++){
                                    Mattress mattress = list.get(i);
                                    JSONObject obj = new JSONObject() ;
                                    obj.put("dsn",mattress.getDsn());
                                    array.put(obj);
                                }
                                JSONObject obj = new JSONObject() ;
                                obj.put("devices",array);
                                JSONArray subscription = new JSONArray();
                                subscription.put(obj);
                                Log.w("febit",subscription.toString());
                                // Kept in a field because the connect listener reads it later, on
                                // the socket's own thread.
                                subscribe = subscription ;
                                Log.w("febit","https://msg.51aijia.ren?guardianId="+guardianId+"&ver=1");
                                IO.Options options = new IO.Options();
                                // forceNew makes IO.socket build a new manager instead of reusing
                                // one cached for the same host, so this connection carries its own
                                // query.
                                options.forceNew=true;
                                options.query="guardianId="+guardianId+"&ticket="+ticket+"&ver=1";
                                // IO.socket only builds the client. Nothing is sent until
                                // connect() at the end, after every listener is registered, so the
                                // connect event cannot be missed.
                                socket = IO.socket("https://msg.51aijia.ren",options);
                                socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        Log.w("febit","已连接");
                                        // Runs on each connect, reconnects included, and sends the
                                        // subscription as a JSON string rather than as a JSONArray
                                        // argument.
                                        socket.emit("subscribe",subscribe.toString());
                                    }
                                }).on("event", new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        // This listener and the ones after it only write a log
                                        // line and leave the screen unchanged.
                                        Log.w("febit","event");
                                    }
                                }).on("message", new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        Log.w("febit","message");
                                    }
                                }).on("subscribe", new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        Log.w("febit","subscribe");
                                    }
                                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        Log.w("febit","连接断开");
                                    }
                                }).on("error", new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        Log.w("febit","连接错误");
                                    }
                                });
                                socket.connect();
                            }


                        }else{
                            handler.sendEmptyMessage(0);
                            return ;
                        }
                    }else{
                        // 失败
                        String retMsg = object.getString("retMsg");
                        Message msg = new Message() ;
                        msg.what = 1 ;
                        msg.obj = retMsg ;
                        handler.sendMessage(msg);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * i is a position in the shared list. The request sends whatever token getTicket has stored,
     * so it depends on that thread having finished the token step first.
     */
    public void showMattressInfo(int i){
        Mattress mattress = list.get(i);
        final String guardianId = mattress.getGuardianId() ;
        final String userId = mattress.getUserId() ;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = "https://api.51aijia.ren/gateway/guardians/"+guardianId+"/users/"+userId;
                    Request request = new Request.Builder()
                            .url(url)
                            .header("Content-Type","application/json")
                            .addHeader("Authorization","Bearer "+token)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute() ;
                    if(response.isSuccessful()){
                        // On success the user record is only written to the log.
                        String result = response.body().string() ;
                        Log.w("febit",result);


                    }else{
                        // Any non-2xx status shows the network error toast through handler case 0.
                        handler.sendEmptyMessage(0);
                        return ;
                    }
                }catch (Exception e){
                    // Exceptions from the request or from reading the body end up here and only
                    // produce log output.
                    e.printStackTrace();
                    Log.e("febit","获取历史记录失败");
                }
            }
        }).start();
    }
}
