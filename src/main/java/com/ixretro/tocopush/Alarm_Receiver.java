package com.ixretro.tocopush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * DPS_Service's repeating alarm: starts the service again, which restarts its receive loop if it
 * stopped, or checks that the push connection is alive.
 */
public class Alarm_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A running service is not started a second time; it gets this intent again in
        // onStartCommand.
        context.startService(new Intent(context, DPS_Service.class));
    }
}
