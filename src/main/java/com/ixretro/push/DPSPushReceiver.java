/*
 * Turns a push broadcast into a doorbell notification: the JSON in the "payload" extra supplies
 * the device id, mode and timestamp passed to the application singleton.
 */
package com.ixretro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hg.newhome.APP;

import org.json.JSONObject;

public class DPSPushReceiver extends BroadcastReceiver {

    private String TAG = "pushdemo";

    @Override
    public void onReceive(Context context, Intent intent) {

        String payload = intent.getExtras().getString("payload");
        Log.w(TAG,"dps 推送 "+payload);

        //推送数据是 json {"id":Did ,"mode":1, "ts": 1525325519 , "recid":"45645256"}

        try {
            // An empty or absent payload is ignored; a missing key or wrong type throws inside the
            // try and is only printed, so recid must be present too.
            if(payload != null && !payload.equals("")){
            JSONObject jsonObject = new JSONObject(payload);
            String did = jsonObject.getString("id");
            int mode = jsonObject.getInt("mode");
            Long ts = jsonObject.getLong("ts");
            String recId = jsonObject.getString("recid");

                APP.getInstance().doorBellNotification(did,mode,ts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
