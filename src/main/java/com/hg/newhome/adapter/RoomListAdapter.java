/*
 * Drives a RecyclerView of rooms: position 0 is an "add room" header, position 1 is an aggregate
 * row for all devices, and each later position shows the group at data index position minus 2.
 * Each holder gets its click, long-click, switch and seek-bar listeners once, when it is created,
 * and looks up its current position only when an event fires. Switch and brightness changes go to
 * two kinds of gateway: gateway type 2 goes through app.getSerial() calls on new threads, and type
 * 1 goes through Hue LightState updates. The aggregate row's on/off and brightness live in allOn
 * and allBright, not in any HGGroup.
 */
package com.hg.newhome.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.zllctl.DeviceInfo;
import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.AddRoomActivity;
import com.hg.newhome.activity.MainActivity;
import com.hg.newhome.activity.RoomActivity;
import com.hg.newhome.model.HGGroup;
import com.hg.newhome.util.Utils;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, show toasts, start activities for a result (request code 2 opens a
     * room, 3 adds or edits one) and send messages back via sendMessage.
     */
    private MainActivity context;
    /**
     * Group rows are offset by two positions, so adapter position p maps to data.get(p - 2); may
     * be null, which getItemCount treats as no groups.
     */
    private List<HGGroup> data;
    /**
     * On/off shown on the aggregate row; it is not computed from the groups, only set by that
     * row's switch or by setAllOn.
     */
    private boolean allOn;
    /**
     * Aggregate brightness on the seek bar's 0–100 scale, starting at 50; converted to gateway
     * units only when sent.
     */
    private float allBright;
    private APP app;

    public RoomListAdapter(MainActivity context, List<HGGroup> data) {
        this.context = context;
        this.data = data;
        allOn = false;
        allBright = 50;
        app = APP.getInstance();
    }

    public boolean isAllOn() {
        return allOn;
    }

    public void setAllOn(boolean allOn) {
        this.allOn = allOn;
    }

    /**
     * Truncates toward zero, so 37.8 comes back as 37.
     */
    public int getAllBright() {
        return (int)allBright;
    }

    /**
     * Only stores the value; the caller must notify the adapter for the aggregate row to redraw.
     */
    public void setAllBright(float allBright) {
        this.allBright = allBright;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.room_item_header, parent, false);
            final HeadHolder holder = new HeadHolder(view);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Adding a room needs at least one gateway; with neither connected the user
                    // gets a toast and nothing opens.
                    if (!APP.fbGwConnect && !APP.hueGwConnect) {
                        Toast.makeText(context, R.string.no_connect, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With both gateways connected the activity is told gateway 0; with only one
                    // connected no gateway extra is sent at all.
                    if (APP.fbGwConnect && APP.hueGwConnect) {
                        intent = new Intent(context, AddRoomActivity.class);
                        intent.putExtra("gateway", 0);
                        context.startActivityForResult(intent, 3);
                        return;
                    }
                    intent = new Intent(context, AddRoomActivity.class);
                    context.startActivityForResult(intent, 3);
                }
            });
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.room_list_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    Intent intent;
                    // The aggregate row has no HGGroup, so it sends -1 for pos and id, a fixed
                    // "bedroom" picture and the adapter's own brightness and switch state.
                    if (pos == 1) {
                        intent = new Intent(context, RoomActivity.class);
                        intent.putExtra("pos", -1);
                        intent.putExtra("id", -1);
                        intent.putExtra("room", context.getString(R.string.all_device));
                        intent.putExtra("pic", "bedroom");
                        intent.putExtra("bright", allBright);
                        intent.putExtra("switch", allOn);
                        context.startActivityForResult(intent, 2);
                    } else {
                        // Position 3, for example, opens data.get(1) and passes pos 1 back so the
                        // result can be matched to the list entry.
                        HGGroup room = data.get(pos - 2);
                        int id = room.getId();
                        String roomName = room.getGroupName();
                        String roomPic = room.getPicPath();
                        float roomBrightness = room.getBrightness();
                        boolean roomSwitch = room.getState();
                        int gatewayType = room.getGatewayType();
                        intent = new Intent(context, RoomActivity.class);
                        intent.putExtra("pos", pos - 2);
                        intent.putExtra("id", id);
                        intent.putExtra("gtype", gatewayType);
                        intent.putExtra("icon", room.getGroupType());
                        // Only the ID that matches the group's gateway is sent: type 2 carries the
                        // serial group ID as gid, and type 1 carries the Hue ID plus the member
                        // list cast to ArrayList so it goes in as a Serializable extra.
                        if (gatewayType == 2) {
                            intent.putExtra("gid", room.getFbId());
                        } else if (gatewayType == 1) {
                            intent.putExtra("hid", room.getHueId());
                            intent.putExtra("gli", (ArrayList) room.getHueMember());
                        }
                        intent.putExtra("room", roomName);
                        intent.putExtra("pic", roomPic);
                        intent.putExtra("bright", roomBrightness);
                        intent.putExtra("switch", roomSwitch);
                        context.startActivityForResult(intent, 2);
                    }
                }
            });

            // A long press opens AddRoomActivity with the group's details so it can be edited; on
            // the aggregate row it does nothing but still returns true, which consumes the press.
            holder.item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos == 1) {
                        return true;
                    }
                    HGGroup room = data.get(pos - 2);
                    String roomName = room.getGroupName();
                    String roomPic = room.getPicPath();
                    int gatewayType = room.getGatewayType();
                    Intent intent = new Intent(context, AddRoomActivity.class);
                    intent.putExtra("pos", pos - 2);
                    intent.putExtra("gtype", gatewayType);
                    intent.putExtra("icon", room.getGroupType());
                    if (gatewayType == 2) {
                        intent.putExtra("gid", room.getFbId());
                    } else if (gatewayType == 1) {
                        intent.putExtra("hid", room.getHueId());
                        intent.putExtra("gli", (ArrayList) room.getHueMember());
                    }
                    intent.putExtra("name", roomName);
                    intent.putExtra("pic", roomPic);
                    context.startActivityForResult(intent, 3);
                    return true;
                }
            });

            holder.btSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    // By the time onClick runs the CheckBox has already toggled, so isChecked is
                    // the state the user just asked for.
                    final boolean on = holder.btSwitch.isChecked();
                    if (pos == 1) {
                        allOn = on;
                        // The serial command is skipped unless that gateway is connected and
                        // fbGwid is not negative, and it runs on a new thread so the serial call
                        // stays off the main thread.
                        if (APP.fbGwConnect && APP.fbGwid >= 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfo fbDev = new DeviceInfo();
                                    fbDev.setUId(-1);
                                    app.getSerial().setDeviceState(fbDev, on ? 0x01 : 0x00);
                                }
                            }).start();
                        }
                        if (APP.hueGwConnect) {
                            LightState lightState = new LightState();
                            lightState.setOn(on);
                            // Hue group "0" is the bridge's group of all lights; the callback only
                            // logs failures, and allOn was set before the result arrives.
                            app.getBridge().getBridgeState().getGroup("0").apply(lightState, new BridgeResponseCallback() {
                                @Override
                                public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1) {
                                    if (returnCode != ReturnCode.SUCCESS) {
                                        Log.e("Hue", "操作失败");
                                    }
                                }
                            });
                        }
                    } else {
                        HGGroup room = data.get(pos - 2);
                        int gwType = room.getGatewayType();
                        if (gwType == 2) {
                            // A negative fbGwid blocks serial group control: after a toast,
                            // message 5 goes to the activity after 200 ms, slept on a background
                            // thread so the UI does not wait, and the room's stored state is left
                            // unchanged.
                            if (APP.fbGwid < 0) {
                                Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(200);
                                        } catch (Exception e) {
                                        }
                                        context.sendMessage(5);
                                    }
                                }).start();
                                return;
                            }
                            // The model is updated before the command is sent, and the outcome of
                            // setGroupState is not checked.
                            room.setState(on);
                            final int gid = room.getFbId();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    app.getSerial().setGroupState((short) gid, (byte) (on ? 0x01 : 0x00));
                                }
                            }).start();
                        }
                        // Hue groups are updated through app.getHueGroup with no callback, and the
                        // stored state is set right after the request is issued.
                        if (gwType == 1) {
                            String hId = room.getHueId();
                            LightState lightState = new LightState();
                            lightState.setOn(on);
                            app.getHueGroup(hId).apply(lightState);
                            room.setState(on);
                        }
                    }
                }
            });

            holder.skBri.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                    int pos = holder.getAdapterPosition();
                    // Read only when the drag ends, so one command is sent per gesture, not one
                    // per step.
                    float pro = indicatorSeekBar.getProgressFloat();
                    if (pos == 1) {
                        // Stored before the thread starts; the Runnable reads the field when it
                        // runs, not a copy taken here.
                        allBright = pro;
                        if (APP.fbGwConnect && APP.fbGwid >= 0) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfo fbDev = new DeviceInfo();
                                    fbDev.setUId(-1);
                                    // Percent becomes 0–255 for the serial gateway: 50 gives
                                    // 127.5, truncated to 127; 100 gives 255, which as a Java byte
                                    // is -1, the bit pattern 0xFF. APP.brightDelay is passed along
                                    // as a short.
                                    app.getSerial().setDeviceLevel(fbDev, (byte) (allBright * 255 / 100), (short) APP.brightDelay);
                                }
                            };
                            new Thread(r).start();
                        }
                        if (APP.hueGwConnect) {
                            LightState lightState = new LightState();
                            // Maps 0–100 onto the Hue range 1–254: 0 gives 1, 50 gives 127.5
                            // truncated to 127, and 100 gives 254.
                            lightState.setBrightness((int) (allBright * 253 / 100 + 1));
                            app.getBridge().getBridgeState().getGroup("0").apply(lightState, new BridgeResponseCallback() {
                                @Override
                                public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> list1) {
                                    if (returnCode != ReturnCode.SUCCESS) {
                                        Log.e("Hue", "操作失败");
                                    }
                                }
                            });
                        }
                    } else {
                        HGGroup room = data.get(pos - 2);
                        int gwType = room.getGatewayType();
                        if (gwType == 2) {
                            // Refreshing the list rebinds the seek bar to the room's stored
                            // brightness, which was not changed, so the dragged value is dropped.
                            if (APP.fbGwid < 0) {
                                Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                                return;
                            }
                            // Computed before the thread starts so the Runnable can capture it: a
                            // progress of 40 gives 255 × 40 / 100 = 102.
                            final int bright = (int) (255 * pro / 100);
                            room.setBrightness(pro);
                            final int gid = room.getFbId();
                            // The percentage, not the 0–255 value, is also handed to the app
                            // object for this serial group ID.
                            app.setFbGroupLevel(gid, pro);
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    app.getSerial().setGroupLevel((short) gid, (byte) bright);
                                }
                            };
                            new Thread(r).start();
                        }
                        if (gwType == 1) {
                            room.setBrightness(pro);
                            String hId = room.getHueId();
                            LightState lightState = new LightState();
                            lightState.setBrightness((int) (pro * 253 / 100 + 1));
                            app.getHueGroup(hId).apply(lightState);
                        }
                    }
                }
            });
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int pos) {
        // Binding only sets the displayed values; the listeners from onCreateViewHolder stay on
        // the holder.
        if (pos == 0) {
            HeadHolder holder = (HeadHolder) vHolder;
            holder.tvAdd.setText(R.string.add_room);
        } else {
            ViewHolder holder = (ViewHolder) vHolder;
            if (pos == 1) {
                holder.tvRoom.setText(R.string.all_device);
                holder.btSwitch.setChecked(allOn);
                // Reflects allBright as it stands, so a value set through setAllBright shows only
                // after the adapter is notified.
                holder.skBri.setProgress(allBright);
                holder.ivIcon.setImageResource(R.drawable.sittingroom);
            } else {
                HGGroup room = data.get(pos - 2);
                holder.tvRoom.setText(room.getGroupName());
                holder.btSwitch.setChecked(room.getState());
                holder.skBri.setProgress(room.getBrightness());
                // A result of -1 means no icon matched the picture path, and the ImageView keeps
                // whatever image it last showed, possibly one from a recycled row.
                int idx = Utils.getRoomIcon(room.getPicPath());
                if (idx != -1) {
                    holder.ivIcon.setImageResource(idx);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Even with no data the header and aggregate rows are shown, so the count is never below
        // 2.
        if (data == null) {
            return 2;
        } else {
            return data.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the header uses view type 0; the aggregate row and every group row share type 1 and
        // the ViewHolder class.
        return position == 0 ? 0 : 1;
    }

    /**
     * Holder for the header row; the whole row is the click target for adding a room.
     */
    static class HeadHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tvAdd;

        public HeadHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }

    /**
     * Holder shared by the aggregate row and the group rows: icon, name, on/off CheckBox and
     * brightness seek bar.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        ImageView ivIcon;
        TextView tvRoom;
        CheckBox btSwitch;
        IndicatorSeekBar skBri;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvRoom = itemView.findViewById(R.id.text_item);
            btSwitch = itemView.findViewById(R.id.switch_item);
            skBri = itemView.findViewById(R.id.seek_item);
            // The seek bar's indicator shows the progress with a percent sign, matching the 0–100
            // scale the handlers convert from.
            skBri.setIndicatorTextFormat("${PROGRESS}%");
        }
    }
}
