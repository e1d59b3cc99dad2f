/*
 * Shows camera devices as rows in a RecyclerView, where each row is a map holding a "serial"
 * string and optionally a "name" string. onBindViewHolder only fills in the row's text and
 * divider. onCreateViewHolder attaches all the listeners once per holder. Each listener reads the
 * row position when clicked, looks up the device by serial through the hosting EZCameraActivity,
 * and then opens the live view, playback, message or settings screen, or hands the work back to
 * the activity. A long press offers a menu whose first option asks the activity to delete that
 * row's device.
 */
package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.activity.EZCameraActivity;
import com.hg.newhome.activity.EZDeviceSettingActivity;
import com.hg.newhome.activity.EZMessageActivity;
import com.hg.newhome.activity.EZPlayBackListActivity;
import com.hg.newhome.activity.EZRealPlayActivity;
import com.hg.newhome.ezcamera.EZUtils;
import com.hg.newhome.widget.SelectCameraDialog;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;
import com.videogo.util.LogUtil;

import java.util.List;
import java.util.Map;

public class EZCameraListAdapter extends RecyclerView.Adapter<EZCameraListAdapter.ViewHolder> {
    /**
     * Read by position. May be null, in which case getItemCount reports zero rows.
     */
    private List<Map<String, Object>> data;
    /**
     * Held as the concrete activity type because the handlers call its device lookup, click-type,
     * delete and camera-callback methods and start screens from it.
     */
    private EZCameraActivity context;

    public EZCameraListAdapter(EZCameraActivity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the whole backing list by reference and redraws every row.
     */
    public void setList(List<Map<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter reads from, not a copy, so changes to it affect
     * what is displayed.
     */
    public List<Map<String, Object>> getData() {
        return data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing attachToRoot as false gives the row the parent's layout params but leaves adding
        // it to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);

        // Listeners are set once per holder, not in onBindViewHolder. Holders are recycled across
        // rows, so each listener reads holder.getAdapterPosition() at click time instead of
        // capturing a fixed position.
        final ViewHolder holder = new ViewHolder(view);


        holder.item.setOnLongClickListener(new View.OnLongClickListener() {//长按弹出摄像头操作对话框
            @Override
            public boolean onLongClick(View view) {
                // Only option index 0 of the camera_option array is handled; any other choice just
                // closes the dialog.
                new AlertDialog.Builder(context).setItems(R.array.camera_option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (which == 0) {
                            if (APP.userType != 1) {//只有家庭管理员有权限删除摄像头
                                Toast.makeText(context, "删除失败：仅家庭管理员可操作", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int position = holder.getAdapterPosition();
                            // Deletion is passed to the activity by adapter position, which
                            // indexes data; this adapter never removes the map itself.
                            context.deleteDevice(position);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        holder.playBtn.setOnClickListener(new View.OnClickListener() {//设备直播按钮
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // The serial in the row map is the key for fetching the full device object from
                // the activity.
                String serial = (String) data.get(position).get("serial");
                // The click type is set on the activity before any check, so it is recorded even
                // if the lookup fails or a dialog opens. This button uses 1, playback 2, settings
                // 3 and messages 4.
                context.setClickType(1);
                EZDeviceInfo device = context.getEzDevice(serial);

                if (device == null) {
                    Toast.makeText(context, R.string.get_device_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A device reporting zero cameras, or with a missing or empty camera list, stops
                // here with only a log entry and no message to the user.
                if (device.getCameraNum() <= 0 || device.getCameraInfoList() == null ||
                        device.getCameraInfoList().size() <= 0) {
                    Log.w("camera", "cameralist is null or cameralist size is 0");
                    return;
                }

                // Any case other than exactly one camera goes to a SelectCameraDialog whose item
                // click is the activity's camera callback, so the activity completes the choice.
                // An example is a device reporting two cameras.
                if (device.getCameraNum() != 1 || device.getCameraInfoList() == null ||
                        device.getCameraInfoList().size() != 1) {
                    SelectCameraDialog dialog = new SelectCameraDialog();
                    dialog.setEZDeviceInfo(device);
                    dialog.setCameraItemClick(context.getCameraClick());
                    dialog.show(context.getFragmentManager(), "RemotePlayBackClick");
                } else {
                    Log.w("camera", "cameralist have one camera");
                    // With exactly one camera, index 0 is taken directly and sent along with the
                    // device to the live view screen.
                    EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(device, 0);
                    if (null == cameraInfo) {
                        return;
                    }
                    Intent intent = new Intent(context, EZRealPlayActivity.class);
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", device);
                    // Started for a result with request code 100, so the outcome returns to the
                    // activity's result handler.
                    context.startActivityForResult(intent, 100);
                }


            }
        });

        holder.remoteplaybackBtn.setOnClickListener(new View.OnClickListener() {//设备回放跳转
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                String serial = (String) data.get(position).get("serial");

                context.setClickType(2);
                EZDeviceInfo device = context.getEzDevice(serial);

                if (device == null) {
                    Toast.makeText(context, R.string.get_device_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (device.getCameraNum() <= 0 || device.getCameraInfoList() == null ||
                        device.getCameraInfoList().size() <= 0) {
                    LogUtil.d("camera", "cameralist is null or cameralist size is 0");
                    return;
                }

                // Uses the same one-camera-versus-many split and the same dialog tag as the play
                // button, but a single camera opens the playback list.
                if (device.getCameraNum() != 1 || device.getCameraInfoList() == null ||
                        device.getCameraInfoList().size() != 1) {
                    SelectCameraDialog dialog = new SelectCameraDialog();
                    dialog.setEZDeviceInfo(device);
                    dialog.setCameraItemClick(context.getCameraClick());
                    dialog.show(context.getFragmentManager(), "RemotePlayBackClick");
                } else {
                    LogUtil.d("camera", "cameralist have one camera");
                    EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(device, 0);
                    if (null == cameraInfo) {
                        return;
                    }
                    Intent intent = new Intent(context, EZPlayBackListActivity.class);
                    intent.putExtra("queryDate", DateTimeUtil.getNow());//查询日期为当前时间
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", device);
                    context.startActivityForResult(intent, 100);
                }

            }
        });

        holder.alarmListBtn.setOnClickListener(new View.OnClickListener() {//设备消息跳转
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                String serial = (String) data.get(position).get("serial");

                // Messages need only the device serial, so no camera count check is made before
                // opening them.
                context.setClickType(4);

                EZDeviceInfo device = context.getEzDevice(serial);

                if (device == null) {
                    Toast.makeText(context, R.string.get_device_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context, EZMessageActivity.class);//跳转EZMessage消息界面
                intent.putExtra("com.videogo.EXTRA_DEVICE_ID", device.getDeviceSerial());//摄像头序列号
                context.startActivity(intent);
            }
        });

        holder.setDeviceBtn.setOnClickListener(new View.OnClickListener() {//设备设置跳转
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                String serial = (String) data.get(position).get("serial");

                context.setClickType(3);

                EZDeviceInfo device = context.getEzDevice(serial);

                if (device == null) {
                    Toast.makeText(context, R.string.get_device_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Unlike the other screens, settings receive the device inside a Bundle stored
                // under the key "Bundle", so the receiver has to unpack it from there.
                Intent intent = new Intent(context, EZDeviceSettingActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("com.videogo.EXTRA_DEVICE_INFO", device);
                intent.putExtra("Bundle", mBundle);
                context.startActivity(intent);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Binding only sets the name text and divider visibility; all click targets were wired
        // when the holder was created.
        Map<String, Object> map = data.get(position);
        String serial = (String) map.get("serial");

        // The key's presence is tested, not its value, so a "name" key mapped to null shows empty
        // text rather than falling back to the serial.
        if (map.containsKey("name")) {//有摄像头名时显示名字
            String cameraName = (String) map.get("name");
            viewHolder.cameraNameTv.setText(cameraName);//显示摄像头名字
        } else {
            viewHolder.cameraNameTv.setText(serial);//代替摄像头名字
        }

        // The last row hides its divider. Every other row sets it visible explicitly, because a
        // recycled holder may still carry GONE from an earlier last-row binding. With five rows,
        // only position 4 hides it.
        if (position == data.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the child views of camera_list_item once, when the row is created, so binding and
     * listeners avoid repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView cameraNameTv;
        View deviceDefenceRl;
        ImageView iconIv;
        ImageView playBtn;
        ImageView offlineBgBtn;
        ImageView offlineBtn;
        View itemIconArea;
        ImageButton cameraDelBtn;
        ImageButton devicePicBtn;
        ImageButton deviceVideoBtn;
        ImageButton deviceDefenceBtn;
        ImageButton remoteplaybackBtn;
        ImageButton alarmListBtn;
        ImageButton setDeviceBtn;
        View divider;

        public ViewHolder(View view) {
            super(view);
            // The root view is kept as item, so the long-press listener covers the whole row.
            item = view;
            iconIv = view.findViewById(R.id.item_icon);
            playBtn = view.findViewById(R.id.item_play_btn);
            offlineBtn = view.findViewById(R.id.item_offline);
            cameraNameTv = view.findViewById(R.id.camera_name_tv);
            cameraDelBtn = view.findViewById(R.id.camera_del_btn);
            alarmListBtn = view.findViewById(R.id.tab_alarmlist_btn);
            remoteplaybackBtn = view.findViewById(R.id.tab_remoteplayback_btn);
            setDeviceBtn = view.findViewById(R.id.tab_setdevice_btn);
            offlineBgBtn = view.findViewById(R.id.offline_bg);
            itemIconArea = view.findViewById(R.id.item_icon_area);
            devicePicBtn = view.findViewById(R.id.tab_devicepicture_btn);
            deviceVideoBtn = view.findViewById(R.id.tab_devicevideo_btn);
            deviceDefenceRl = view.findViewById(R.id.tab_devicedefence_rl);
            deviceDefenceBtn = view.findViewById(R.id.tab_devicedefence_btn);
            divider = view.findViewById(R.id.divider);
        }
    }
}
