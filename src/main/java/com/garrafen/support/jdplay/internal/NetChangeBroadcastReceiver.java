/*
 * Broadcast receiver that forwards each intent it receives to JdPlay.onNetChange, without checking
 * the intent's action or extras.
 */
package com.garrafen.support.jdplay.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrafen.support.jdplay.api.JdPlay;

/**
 * Tells JdPlay about every connectivity change.
 */
public class NetChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JdPlay.getInstance().onNetChange();
    }
}
