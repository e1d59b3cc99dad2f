/*
 * Shows one row per EZDeviceInfo in the list it holds, with a cover image, a name, an online or
 * offline state and buttons for live view, recorded playback, messages and device settings. Click
 * listeners are attached once per holder in onCreateViewHolder and look up the row through
 * getAdapterPosition at click time, so a recycled holder acts on the device currently bound to it.
 * Each button first records a numeric click type on the owning EZCameraActivity. It then either
 * starts an activity from that context or, for devices with several cameras, opens a
 * SelectCameraDialog wired to the activity's camera click handler. onBindViewHolder only sets
 * text, images and visibility.
 */
package com.hg.newhome.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.ViewHolder> {
    /**
     * Kept as its concrete type because the listeners call its setClickType, getCameraClick,
     * getFragmentManager and startActivityForResult.
     */
    private EZCameraActivity context;
    private List<EZDeviceInfo> list;

    public CameraListAdapter(EZCameraActivity context, List<EZDeviceInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference; nothing is redrawn until the caller invokes one of the adapter's
     * notify methods.
     */
    public void setList(List<EZDeviceInfo> list){
        this.list = list;
    }

    public List<EZDeviceInfo> getList(){
        return this.list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        //实时视频
        holder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time rather than captured when the holder is created, because this
                // holder is reused for other positions.
                int position = holder.getAdapterPosition();
                // The type is set before the checks below, so it is recorded even when the click
                // then returns without launching anything.
                context.setClickType(1);
                EZDeviceInfo item = list.get(position);
                // Rejects devices that report no cameras or carry a null or empty camera list;
                // past this point both the count and the list size are at least 1.
                if (item.getCameraNum() <= 0 || item.getCameraInfoList() == null
                        || item.getCameraInfoList().size() <= 0) {
                    Log.w("camera", "cameralist is null or cameralist size is 0");
                    return;
                }
                // A direct launch needs both the reported count and the list size to be exactly 1;
                // a device reporting 2 cameras, or reporting 1 while its list holds 3, goes to the
                // selection dialog instead.
                if (item.getCameraNum() == 1 && item.getCameraInfoList() != null
                        && item.getCameraInfoList().size() == 1) {
                    Log.w("camera", "cameralist have one camera");
                    EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(item, 0);
                    if (null == cameraInfo) {
                        return;
                    }
                    Intent intent = new Intent(context, EZRealPlayActivity.class);
                    // The camera and the device are passed under these extra keys, so the
                    // receiving activity has to read them by the same strings.
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", item);
                    context.startActivityForResult(intent, 100);
                } else {
                    // The dialog gets the whole device so the user can pick one of its cameras;
                    // what happens on selection is left to the handler the activity returns from
                    // getCameraClick.
                    SelectCameraDialog cameradialog = new SelectCameraDialog();
                    cameradialog.setEZDeviceInfo(item);
                    cameradialog.setCameraItemClick(context.getCameraClick());
                    cameradialog.show(context.getFragmentManager(), "RemotePlayBackClick");
                }
            }
        });

        //历史录像
        holder.remoteplaybackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Same flow as live view, but with click type 2 and the playback list as the
                // target.
                context.setClickType(2);
                EZDeviceInfo item = list.get(position);
                if (item.getCameraNum() <= 0 || item.getCameraInfoList() == null
                        || item.getCameraInfoList().size() <= 0) {
                    LogUtil.d("camera", "cameralist is null or cameralist size is 0");
                    return;
                }
                if (item.getCameraNum() == 1 && item.getCameraInfoList() != null
                        && item.getCameraInfoList().size() == 1) {
                    LogUtil.d("camera", "cameralist have one camera");
                    EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(item, 0);
                    if (null == cameraInfo) {
                        return;
                    }
                    Intent intent = new Intent(context, EZPlayBackListActivity.class);
                    // The current time from DateTimeUtil is sent as the queryDate extra alongside
                    // the camera and device.
                    String queryDate = DateTimeUtil.getNow();
                    intent.putExtra("queryDate", queryDate);
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", item);
                    context.startActivityForResult(intent, 100);
                } else {
                    SelectCameraDialog cameradialog = new SelectCameraDialog();
                    cameradialog.setEZDeviceInfo(item);
                    cameradialog.setCameraItemClick(context.getCameraClick());
                    cameradialog.show(context.getFragmentManager(), "RemotePlayBackClick");
                }
            }
        });

        //消息列表
        holder.alarmListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // The message list needs only the device serial and does not depend on the camera
                // count, so there are no camera checks here; it is started without a request code.
                context.setClickType(4);
                EZDeviceInfo deviceInfo = list.get(position);
                Intent messageIntent = new Intent(context, EZMessageActivity.class);
                messageIntent.putExtra("com.videogo.EXTRA_DEVICE_ID", deviceInfo.getDeviceSerial());
                context.startActivity(messageIntent);
            }
        });

        //设备设置
        holder.setDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                context.setClickType(3);
                EZDeviceInfo item = list.get(position);
                Intent deviceSettingIntent = new Intent(context, EZDeviceSettingActivity.class);
                Bundle bundle = new Bundle();
                // The device is wrapped in a Bundle stored under the "Bundle" extra, so the
                // settings screen must first fetch that bundle and then the parcelable inside it.
                bundle.putParcelable("com.videogo.EXTRA_DEVICE_INFO", item);
                deviceSettingIntent.putExtra("Bundle", bundle);
                context.startActivity(deviceSettingIntent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        EZDeviceInfo item = list.get(position);
        // The device's first camera decides further down whether the message and settings buttons
        // are shown.
        EZCameraInfo cameraItem = EZUtils.getCameraInfoFromDevice(item, 0);
        if (item != null) {
            String deviceName = item.getDeviceName();
            // Status 2 shows the offline icon and background and hides the play button and defence
            // area; any other status reverses all four, which matters because holders are
            // recycled.
            if (item.getStatus() == 2) {
                holder.offlineBtn.setVisibility(View.VISIBLE);
                holder.offlineBgBtn.setVisibility(View.VISIBLE);
                holder.playBtn.setVisibility(View.GONE);
                holder.deviceDefenceRl.setVisibility(View.INVISIBLE);
            } else {
                holder.offlineBtn.setVisibility(View.GONE);
                holder.offlineBgBtn.setVisibility(View.GONE);
                holder.playBtn.setVisibility(View.VISIBLE);
                holder.deviceDefenceRl.setVisibility(View.VISIBLE);
            }
            holder.cameraNameTv.setText(deviceName);
            // Hidden first so a recycled row never keeps an earlier device's cover; it becomes
            // visible again only when this device has a non-empty cover URL, which Glide loads
            // while showing a placeholder.
            holder.iconIv.setVisibility(View.INVISIBLE);
            final String picUrl = item.getDeviceCover();
            Log.w("camera", position + "/" + picUrl);
            if (!TextUtils.isEmpty(picUrl)) {
                holder.iconIv.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(picUrl)
                        .placeholder(R.drawable.device_other)
                        .into(holder.iconIv);
            }
        }

        if (cameraItem != null) {
            // 分享或者是我的才显示消息和设置按钮
            if ((cameraItem.getIsShared() == 0) || (cameraItem.getIsShared() == 1)) {
                holder.alarmListBtn.setVisibility(View.VISIBLE);
                holder.setDeviceBtn.setVisibility(View.VISIBLE);
            } else {
                holder.alarmListBtn.setVisibility(View.GONE);
                holder.setDeviceBtn.setVisibility(View.GONE);
            }
        }

        // The last row drops its divider; with 5 devices, only position 4 hides it.
        if (position == list.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's child views once, so binding and the listeners reuse the same references.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        /**
         * 显示封面
         */
        ImageView iconIv;
        /**
         * PLAY
         */
        ImageView playBtn;
        /**
         * OFFLINE
         */
        ImageView offlineBtn;
        /**
         * NAME
         */
        TextView cameraNameTv;
        /**
         * DEL OR UNBIND
         */
        ImageButton cameraDelBtn;
        /**
         * ALARM LIST
         */
        ImageButton alarmListBtn;
        /**
         * REMOTE PLAYBACK
         */
        ImageButton remoteplaybackBtn;
        /**
         * SET DEVICE
         */
        ImageButton setDeviceBtn;
        ImageView offlineBgBtn;
        /**
         * 图标区域
         */
        View itemIconArea;
        /**
         * DEL
         */
        ImageButton deleteBtn;
        /**
         * DEVICE PIC(预留)
         */
        ImageButton devicePicBtn;
        /**
         * REMOTE VIDEO(预留)
         */
        ImageButton deviceVideoBtn;
        /**
         * DEFENCE SETTING
         */
        View deviceDefenceRl;
        ImageButton deviceDefenceBtn;

        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;
            iconIv = itemView.findViewById(R.id.item_icon);
            playBtn = itemView.findViewById(R.id.item_play_btn);
            offlineBtn = itemView.findViewById(R.id.item_offline);
            cameraNameTv = itemView.findViewById(R.id.camera_name_tv);
            cameraDelBtn = itemView.findViewById(R.id.camera_del_btn);
            alarmListBtn = itemView.findViewById(R.id.tab_alarmlist_btn);
            remoteplaybackBtn = itemView.findViewById(R.id.tab_remoteplayback_btn);
            setDeviceBtn = itemView.findViewById(R.id.tab_setdevice_btn);
            offlineBgBtn = itemView.findViewById(R.id.offline_bg);
            itemIconArea = itemView.findViewById(R.id.item_icon_area);
            // Uses the same id as cameraDelBtn, so both fields hold the same button.
            deleteBtn = itemView.findViewById(R.id.camera_del_btn);
            devicePicBtn = itemView.findViewById(R.id.tab_devicepicture_btn);
            deviceVideoBtn = itemView.findViewById(R.id.tab_devicevideo_btn);
            deviceDefenceRl = itemView.findViewById(R.id.tab_devicedefence_rl);
            deviceDefenceBtn = itemView.findViewById(R.id.tab_devicedefence_btn);

            divider = itemView.findViewById(R.id.divider);
        }
    }
}
