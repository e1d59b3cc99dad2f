/*
 * Shows bridge discovery results as rows of unique ID and IP address. ArrayAdapter holds the list
 * and count, and only the row view is overridden. getView never uses the 0 resource id passed to
 * the super constructor.
 */
package com.hg.newhome.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hg.newhome.R;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;

import java.util.List;

public class BridgeDiscoveryResultAdapter extends ArrayAdapter<BridgeDiscoveryResult>  {

    public BridgeDiscoveryResultAdapter(Context context, List<BridgeDiscoveryResult> hueUsers) {
        super(context, 0, hueUsers);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BridgeDiscoveryResult result = getItem(position);
        if (convertView == null) {
            // Inflated against the parent without attaching, and the list adds the row itself;
            // reused rows only get new text.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bridge_discovery_item, parent, false);
        }

        TextView tvId = convertView.findViewById(R.id.bridge_id);
        TextView tvIp = convertView.findViewById(R.id.bridge_ip);

        tvId.setText(result.getUniqueID());
        tvIp.setText(result.getIP());
        return convertView;
    }
}
