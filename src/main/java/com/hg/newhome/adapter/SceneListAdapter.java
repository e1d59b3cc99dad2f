/*
 * Shows the home screen's scene list, runs a scene when its execute button is pressed and opens
 * the scene editor on a long press. How a scene runs depends on its gateway type. Type 2 scenes
 * are sent through APP's serial link plus an HTTP call on a background thread, and type 1 scenes
 * are recalled on the Hue bridge through the Hue SDK. In both cases an attached music channel is
 * started through MainActivity. The select field marks the row drawn with the pressed execute
 * style: it is set on press and cleared ten seconds later, or at once when a type 2 scene lacks
 * permission.
 */
package com.hg.newhome.adapter;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.SenceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.EditSceneActivity;
import com.hg.newhome.activity.MainActivity;
import com.hg.newhome.model.HGScene;
import com.hg.newhome.util.Utils;
import com.garrafen.jdmusicsdk.entity.JDMusicChannel;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;

import java.net.URLEncoder;
import java.util.List;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder> {
    private MainActivity mActivity;
    private List<HGScene> list;
    /**
     * -1 means no row is highlighted. setSelect only stores the value, so the caller must trigger
     * a redraw itself.
     */
    private int select=-1;
    public SceneListAdapter(MainActivity activity, List<HGScene> list) {
        mActivity=activity;
        this.list = list;
    }
    public void setSelect(int position){
        select=position;
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView tv;
        ImageView image;
        View divider;
        Button btnExecute;
        public ViewHolder(View view) {
            super(view);
            layout=view.findViewById(R.id.ll_scene);
            tv=view.findViewById(R.id.text_name);
            image=view.findViewById(R.id.image_icon);
            divider=view.findViewById(R.id.divider);
            btnExecute=view.findViewById(R.id.btn_execute);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mActivity).inflate(R.layout.scene_list_item,parent,false);
        final ViewHolder holder=new ViewHolder(v);
        // A long press copies the scene's fields into extras for EditSceneActivity, which is
        // started with request code 4 and "pos" so the result can be matched to the row. "sid"
        // carries the fb id for gateway 2, the Hue id for gateway 1, and is left out for any other
        // type.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position=holder.getAdapterPosition();
                HGScene scene=list.get(position);
                String name=scene.getSceneName();
                int gw=scene.getGatewayType();
                Intent intent=new Intent(mActivity, EditSceneActivity.class);
                intent.putExtra("scenename",name);
                intent.putExtra("gateway",gw);
                intent.putExtra("pos",position);
                intent.putExtra("icon",scene.getPicPath());
                intent.putExtra("stts",scene.getStts());
                intent.putExtra("etts",scene.getEtts());
                // MainActivity gets the intent before the music id is added, so it can put its own
                // music extras for this position.
                mActivity.getMusicInfo(position,intent);
                intent.putExtra("musicid",scene.getMusicId());
                intent.putExtra("duration",scene.getDuration());
                intent.putExtra("timerh",scene.getTimerh());
                intent.putExtra("timerm",scene.getTimerm());
                intent.putExtra("mode",scene.getWorkmode());
                if(2==gw) intent.putExtra("sid",scene.getFbId());
                else if(1==gw) intent.putExtra("sid",scene.getHueId());
                mActivity.startActivityForResult(intent,4);
                return true;
            }
        });
        holder.btnExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is highlighted before any work starts, so the button shows its pressed
                // style at once.
                select=holder.getAdapterPosition();
                notifyDataSetChanged();
                HGScene scene=list.get(select);
                int gw=scene.getGatewayType();
                if(2==gw){
                    // The highlight is undone and the handler returns early, so no music plays and
                    // no ten-second reset is scheduled.
                    if(APP.fbGwid<0){//未授权，禁止使用
                        Toast.makeText(mActivity, R.string.no_permission,Toast.LENGTH_SHORT).show();
                        select=-1;
                        notifyDataSetChanged();
                        return;
                    }
                    int sid=scene.getFbId();
                    // When the fb scene can't be found, a failure toast is shown, but music
                    // playback and the reset timer below still run.
                    final SenceInfo sinfo=APP.getInstance().getFbScene(sid);
                    if(null==sinfo){
                        Toast.makeText(mActivity, R.string.execute_fail,Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The serial command and the HTTP request run on a new thread, off the UI
                        // thread. The success toast below is shown right away without waiting for
                        // them, and the HTTP response is only logged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                APP.getInstance().getSerial().setSence((short)sid);
                                try{
                                    // The scene name is URL-encoded as UTF-8 because it goes into
                                    // a form parameter string; the user and token values are
                                    // appended as they are.
                                    String params="sceneName="+ URLEncoder.encode(sinfo.getSenceName(),"utf-8")
                                            +"&gatUser="+APP.fbGwUser+"&operatorToken="+APP.operatorToken;
                                    String response=Utils.getContent("https://app.iot-vendor.example/smarthome/api/scene/leavehome",params);
                                    Log.w("febit",response);
                                }catch(Exception e){}
                            }
                        }).start();
                        Toast.makeText(mActivity, R.string.execute_success,Toast.LENGTH_SHORT).show();
                    }
                }else if(1==gw){
                    final Scene huescene=APP.getInstance().getHueScene(scene.getHueId());
                    if(huescene!=null){
                        // The scene is recalled over the local bridge connection, and the result
                        // toast is posted to the UI thread from the callback.
                        huescene.recall(BridgeConnectionType.LOCAL, new BridgeResponseCallback() {
                            @Override
                            public void handleCallback(Bridge bridge, final ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(returnCode==ReturnCode.SUCCESS){
                                            Toast.makeText(mActivity, R.string.execute_success,Toast.LENGTH_SHORT).show();
                                        }else{
                                            Log.e("Hue","调用失败");
                                            Toast.makeText(mActivity, R.string.execute_fail,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }else{
                        // A Hue scene that can't be found is only logged, and the user sees no
                        // toast.
                        Log.e("Hue", "场景不存在 "+scene.getHueId());
                    }
                }
                // Music starts whatever the gateway call did, but only if APP can resolve the
                // stored music id to a channel.
                if(scene.getMusicId()!=null){
                    JDMusicChannel channel=APP.getMusic(scene.getMusicId());
                    if(channel!=null) mActivity.playMusic(channel,scene.getDuration(),scene.getStts(),scene.getEtts());
                }
                //十秒后取消选中，仅在内存中操作
                new Handler().postDelayed(new Runnable(){
                    // Clears whichever row is selected when the timer fires. For example, if A is
                    // pressed and then B five seconds later, A's timer clears B's highlight about
                    // five seconds after B was pressed.
                    public void run() {
                        select=-1;
                        notifyDataSetChanged();
                    }
                }, 10000);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HGScene scene=list.get(position);
        String name=scene.getSceneName();
        int res=scene.getPicPath();
        holder.tv.setText(name);
        // The picture is an int resource id; zero or a negative value falls back to the default
        // home scene image.
        if(res>0) holder.image.setImageResource(res);
        else holder.image.setImageResource(R.drawable.scene_home);
        if(position==list.size()-1) holder.divider.setVisibility(View.GONE);
        else holder.divider.setVisibility(View.VISIBLE);
        // Only the selected row gets the pressed background and white text; every other row gets
        // the normal style.
        if(position==select){
            holder.btnExecute.setBackgroundResource(R.drawable.btn_execute_press);
            holder.btnExecute.setTextColor(0xffffffff);
        }else{
            holder.btnExecute.setBackgroundResource(R.drawable.btn_execute);
            holder.btnExecute.setTextColor(0xff21ca63);
        }
    }

    @Override
    public int getItemCount() {
        if(list==null) return 0;
        return list.size();
    }
    @Override
    public long getItemId(int position){
        return 0;
    }
}
