package com.hg.newhome.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.hg.newhome.APP;
import com.hg.newhome.adapter.MessageAdapter;

/**
 * The home's alarm messages, newest first: the gateway's sensor alarms and the doorbell's rings
 * as the app received them.
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RecyclerView is the whole content view, given its manager and adapter before it is
        // set; no layout file is inflated for this screen.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MessageAdapter(this, APP.getInstance().getMessages()));
        setContentView(list);
    }
}
