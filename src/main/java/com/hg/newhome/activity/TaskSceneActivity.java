/*
 * Shows the scenes passed in by the caller so one can be chosen as the action to trigger. The list
 * comes from the "list" extra and is shown through TaskSceneAdapter; the scene area is hidden when
 * the list is empty. On Back, the adapter's selected position is returned, and when a scene is
 * selected its fbId and name are added. The result code is 1.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.hg.newhome.R;
import com.hg.newhome.adapter.TaskSceneAdapter;
import com.hg.newhome.model.HGScene;

import java.util.List;

/**
 * 触发场景动作
 */
public class TaskSceneActivity extends AppCompatActivity {

    private List<HGScene> sceneList;
    private TaskSceneAdapter scAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏底色
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
        setContentView(R.layout.activity_task_scene);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RelativeLayout rlScene = findViewById(R.id.rl_scene);
        RecyclerView rvScene = findViewById(R.id.rv_scene);
        //创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        rvScene.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        // The caller must supply "list" as a serializable list of HGScene. This is an unchecked
        // cast, and a missing extra would fail at size() below.
        sceneList = (List<HGScene>) intent.getSerializableExtra("list");
        scAdapter = new TaskSceneAdapter(sceneList);
        rvScene.setAdapter(scAdapter);
        // With no scenes the whole scene block is hidden rather than showing an empty list.
        if (sceneList.size() == 0) {
            rlScene.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // A negative position means nothing was chosen, and only "pos" is returned.
        int pos = scAdapter.getSelect();
        Intent result = new Intent();
        result.putExtra("pos", pos);
        if (pos >= 0) {
            HGScene scene = sceneList.get(pos);
            Log.w("Febit", ": " + scene.getSceneName() + ", " + scene.getFbId());
            // The scene's fbId is returned as "sid", together with its name so the caller can
            // display it.
            result.putExtra("sid", scene.getFbId());
            result.putExtra("name", scene.getSceneName());
        }
        // The result code is 1 whether or not a scene was picked, so the caller must inspect
        // "pos".
        setResult(1, result);
        finish();
    }
}
