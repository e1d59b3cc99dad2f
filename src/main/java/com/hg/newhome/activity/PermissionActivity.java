package com.hg.newhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.adapter.MemberListAdapter;
import com.hg.newhome.model.Member;
import com.hg.newhome.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's members, from the server: a member's rights are changed or the member deleted from
 * the list's rows.
 */
public class PermissionActivity extends AppCompatActivity {

    private List<Member> members = new ArrayList<>();
    private MemberListAdapter adapter;

    // 0 shows a text, 2 lists the members loaded, 3 shows a change, 4 removes the member at arg1.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(PermissionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                // Appends rather than replaces, because the list is filled once, by the single
                // load that onCreate starts.
                members.addAll((List<Member>) msg.obj);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 3) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                // remove(int) removes by index, and arg1 is the row position passed to
                // deleteMember.
                members.remove(msg.arg1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberListAdapter(this, members);
        list.setAdapter(adapter);
        setContentView(list);
        // The request runs off the main thread. Its results reach the list only through handler,
        // so members is only changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMembers();
            }
        }).start();
    }

    private void loadMembers() {
        try {
            String result = Utils.getContent("https://app.example/smarthome/api/home/getHouseMember", "houseId=" + APP.houseId
                    + "&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign + "&language=" + getString(R.string.language));
            // Utils.getContent reports a failed request as text starting with "error ". Those 6
            // characters are cut off, and the rest is shown inside the server_error text, closed
            // by ")".
            if (result.startsWith("error ")) {
                sendMessage(getString(R.string.server_error) + result.substring(6) + ")");
                return;
            }
            JSONObject object = new JSONObject(result);
            if (object.getInt("retCode") != 0) {
                sendMessage(object.getString("retMsg"));
                return;
            }
            JSONArray infos = object.getJSONArray("memberInfo");
            List<Member> list = new ArrayList<>();
            for (int i = 0; i < infos.length(); i++) {
                JSONObject info = infos.getJSONObject(i);
                // A member without headPortrait gets a null avatar. A missing nickname gives an
                // empty string through optString.
                String avatar = info.has("headPortrait") ? info.getString("headPortrait") : null;
                list.add(new Member(info.getString("email"), info.optString("nickname"), info.getInt("userType"), avatar));
            }
            handler.obtainMessage(2, list).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String text) {
        handler.obtainMessage(0, text).sendToTarget();
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /** Removes the member at pos from the list; callable from any thread. */
    public void deleteMember(int pos) {
        handler.obtainMessage(4, pos, 0).sendToTarget();
    }
}
