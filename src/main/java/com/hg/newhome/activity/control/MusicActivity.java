/*
 * Browses a music catalogue tree through JdMusicResourcePresenter and shows a small play bar
 * driven by the shared JdPlayControlPresenter. Tapping a category pushes the one being shown onto
 * parents and requests its children. Back pops it and requests that level again. A null category
 * stands for the root, which is titled with the device name from the intent. Each result arrives
 * in setMusicResource, which swaps the progress view for the list. Tapping a song plays the
 * current list's songs from that song and opens JdPlayControlActivity. The play presenter's
 * callbacks keep the bar's picture, name, button and seek bar current.
 */
package com.hg.newhome.activity.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hg.newhome.R;
import com.hg.newhome.adapter.JDPlayMusicAdapter;
import com.garrafen.jdmusicsdk.entity.JdSong;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.api.data.resource.EglSong;
import com.garrafen.support.jdplay.sdk.JdMusicResourceContract;
import com.garrafen.support.jdplay.sdk.JdMusicResourcePresenter;
import com.garrafen.support.jdplay.sdk.JdPlayControlContract;
import com.garrafen.support.jdplay.sdk.JdPlayControlPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MusicActivity extends AppCompatActivity implements JdMusicResourceContract.View, JdPlayControlContract.View {

    private ListView lvMusic ;
    private TextView tvTitle ;
    /**
     * Rows may be BCategory or EglSong objects, and the item click handler branches on that type.
     */
    private List<Object> catagoryList ;
    private JDPlayMusicAdapter adapter ;

    /**
     * Path from the root to the category being shown; the bottom entry is null, meaning the root.
     */
    private Stack<BCategory> parents ;
    private BCategory current = null;

    private JdMusicResourcePresenter musicPresenter ;
    private String deviceName ;

    private LinearLayout llProgress ;
    private ImageView image ;
    private TextView tvSongName ;
    private ImageView btnPlay ;
    private SeekBar seekProgress ;

    private JdPlayControlPresenter playPresenter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        }
        setContentView(R.layout.activity_music);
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
        tvTitle = findViewById(R.id.tv_title);
        lvMusic = findViewById(R.id.list_music);
        catagoryList = new ArrayList<>() ;
        adapter = new JDPlayMusicAdapter(this,catagoryList) ;
        lvMusic.setAdapter(adapter);
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = catagoryList.get(position);
                if(o instanceof BCategory){
                    // Pushed before current is replaced so back can return to this level; the
                    // progress view stays up until setMusicResource answers.
                    parents.push(current);
                    lvMusic.setVisibility(View.GONE);
                    llProgress.setVisibility(View.VISIBLE);
                    current = (BCategory) o ;
                    tvTitle.setText(current.getName());
                    musicPresenter.getMusicResource(current);
                }else if(o instanceof EglSong){
                    // Only song entries of the current list become the play queue. Category rows
                    // are left out, so the tapped song starts at its place among the songs.
                    List<EglSong> playList = new ArrayList<>();
                    // For rows [CatA, Song1, Song2], tapping Song2 finds playList holding only
                    // Song1 at the reference check, so index is 1 and playback starts at Song2.
                    int index = 0;
                    for (Object object:catagoryList){
                        // Identity check against the tapped object, done before the add so index
                        // equals that song's position among the songs.
                        if(object == o){
                            index = playList.size();
                        }
                        if(object instanceof EglSong){
                            playList.add((EglSong) object) ;
                        }
                    }
                    // The control screen opens right after the play request, without waiting for a
                    // result.
                    musicPresenter.play(playList,index);
                    Intent intent = new Intent(MusicActivity.this,JdPlayControlActivity.class) ;
                    startActivity(intent);
                }
            }
        });
        llProgress = findViewById(R.id.ll_progress);
        image = findViewById(R.id.song_img) ;
        tvSongName = findViewById(R.id.song_name) ;
        btnPlay = findViewById(R.id.play_btn) ;
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the toggle; the icon changes when the presenter calls setPlayOrPause.
                playPresenter.togglePlay();
            }
        });
        seekProgress = findViewById(R.id.seek_progress) ;
        RelativeLayout playBar = findViewById(R.id.play_control_bar) ;
        playBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this,JdPlayControlActivity.class) ;
                startActivity(intent);
            }
        });
        parents = new Stack<>();
        deviceName = getIntent().getStringExtra("name");
        tvTitle.setText(deviceName);
        musicPresenter = new JdMusicResourcePresenter(this,this);
        // null asks for the root listing.
        musicPresenter.getMusicResource(null);
        // A shared instance from getInstance. This activity only registers itself as one of its
        // views, until it is destroyed.
        playPresenter = JdPlayControlPresenter.getInstance(getApplication());
        // Registering makes this activity receive the play-state callbacks below; onDestroy
        // removes it again.
        playPresenter.addJdPlayControlContractView(this);
    }

    @Override
    protected void onDestroy() {
        // Removed so the shared presenter stops calling into a destroyed activity.
        playPresenter.removeJdPlayControlContractView(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An empty stack means the root is shown, so back leaves the screen.
        if(parents.isEmpty()){
            super.onBackPressed();
        }else{
            // A popped null means the root, titled with the device name.
            current = parents.pop() ;
            if(current == null){
                tvTitle.setText(deviceName);
            }else{
                tvTitle.setText(current.getName());
            }
            llProgress.setVisibility(View.VISIBLE);
            lvMusic.setVisibility(View.GONE);
            musicPresenter.getMusicResource(current);
        }
    }

    public void setNextPlay(EglSong song){
        // Fetches the shared presenter again through getInstance; success or failure is shown as a
        // toast.
        JdPlayControlPresenter.getInstance(getApplication()).addNextPlay(song, new JdPlayControlContract.JdCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(MusicActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String reason) {
                Toast.makeText(MusicActivity.this,reason,Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void play(EglSong song) {

    }

    @Override
    public void setAlbumPic(String str) {
        // The marker "airplay" selects the Apple logo, any other non-null string is loaded as an
        // image URL, and null shows the default picture.
        if("airplay".equals(str)){
            image.setImageResource(R.drawable.jdplay_logo_apple);
        }else if(str != null){
            // Glide is bound to the application context, so the load is not tied to this
            // activity's lifecycle.
            Glide.with(getApplication()).load(str).into(image) ;
        }else {
            image.setImageResource(R.drawable.jdplay_music_default);
        }
    }

    @Override
    public void setSongName(String str) {
        tvSongName.setText(str);
    }

    @Override
    public void setPlayOrPause(boolean b) {
        // true selects the pause icon and false the play icon.
        btnPlay.setImageResource(b?R.drawable.jdplay_pasue:R.drawable.jdplay_play);
    }

    @Override
    public void setPlaylistPosition(int i) {

    }

    @Override
    public void setPosition(int i) {

    }

    @Override
    public void setDuration(int i) {

    }

    @Override
    public void setSeekProgress(int i) {
        // The value is passed straight through, so it must fit the seek bar's maximum set in the
        // layout.
        seekProgress.setProgress(i);
    }

    @Override
    public void setVolume(int i) {

    }

    @Override
    public void setSingerName(String str) {

    }

    @Override
    public void setPlayMode(String str) {

    }

    @Override
    public void setPlaylist(List<JdSong> list) {

    }

    @Override
    public void setMusicResource(List<?> list, boolean b, boolean error) {
        Log.w("music","获取音乐列表 "+list.size());
        llProgress.setVisibility(View.GONE);
        lvMusic.setVisibility(View.VISIBLE);
        // An empty result only shows a toast, so the previous rows stay visible while the title
        // already names the new level.
        if(list.size() == 0){
            Toast.makeText(MusicActivity.this,"没有数据",Toast.LENGTH_SHORT).show();
        }else{
            // The field gets the new list, so the click handler indexes the same data the adapter
            // displays.
            catagoryList = new ArrayList<>() ;
            catagoryList.addAll(list);
            adapter.setData(catagoryList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOperationFail(int i, String str) {

    }
}
