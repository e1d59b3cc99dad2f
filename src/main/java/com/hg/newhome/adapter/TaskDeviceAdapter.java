/*
 * Lists the devices that can trigger a task and lets the user set a trigger condition on one of
 * them. Tapping a row opens a dialog chosen by the device type. The temperature/humidity and PM2.5
 * sensors get number fields with a comparison spinner, and the two-state sensors get a two-item
 * list through showDialog. Each confirmed dialog sends the encoded condition to
 * TaskDeviceActivity.setCondition, stores the tapped row in select and a readable label in
 * condition, then refreshes the list. onBindViewHolder then shows that label only on the row at
 * select, so at most one row carries a label.
 */
package com.hg.newhome.adapter;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hg.newhome.R;
import com.hg.newhome.activity.TaskDeviceActivity;
import com.hg.newhome.model.DeviceType;
import com.hg.newhome.model.HGDevice;
import com.hg.newhome.util.Utils;

import java.util.List;

public class TaskDeviceAdapter extends RecyclerView.Adapter<TaskDeviceAdapter.ViewHolder> {

    /**
     * Activity that hosts the dialogs and receives every chosen condition through its setCondition
     * overloads.
     */
    private TaskDeviceActivity context;
    /**
     * Readable label of the last chosen condition, shown on the row at index select.
     */
    private String condition;
    private List<HGDevice> data;
    /**
     * Adapter position of the row that shows the label; -1 matches no row, so every state text
     * stays blank.
     */
    private int select = -1;

    public TaskDeviceAdapter(TaskDeviceActivity context, List<HGDevice> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already bound keep their old text until the next
     * rebind.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getSelect() {
        return select;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_device_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set once per holder; the position is read at click time through getAdapterPosition, so a
        // recycled holder acts on the row it currently shows.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View alertView;
                final Spinner spinnerTemp;
                final Spinner spinnerHumi;
                final EditText editTemp;
                final EditText editHumi;
                final Spinner spinnerPm;
                final int position = holder.getAdapterPosition();
                final HGDevice device = data.get(position);
                int type = device.getDeviceType();
                // Device types not listed in this switch open no dialog, so tapping them does
                // nothing.
                switch (type) {
                    // temperature / humidity sensor
                    case DeviceType.HUMIDITY_TEMPERATURE:
                        alertView = LayoutInflater.from(context).inflate(R.layout.dialog_ht_condition, null);
                        spinnerTemp = alertView.findViewById(R.id.spin_temp);
                        spinnerHumi = alertView.findViewById(R.id.spin_humi);
                        editTemp = alertView.findViewById(R.id.edt_temp);
                        editHumi = alertView.findViewById(R.id.edt_humi);
                        builder.setTitle(R.string.device_condition)
                                .setView(alertView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both codes stay 0 unless the matching field holds a
                                        // digit.
                                        byte tempt = 0;
                                        byte humi = 0;
                                        float t;
                                        int ts;
                                        float h;
                                        int hs;
                                        String temptext = editTemp.getText().toString();
                                        // matches tests the whole string, so the leading and
                                        // trailing .* let a digit anywhere pass; "25.5" passes and
                                        // becomes t = 25.5.
                                        if (temptext.matches(".*\\d.*")) {
                                            t = Float.parseFloat(temptext);
                                            // Spinner index 0 maps to code 2, 1 to 3, and 2 to 1.
                                            // In the label, code 1 prints '<', code 3 prints '>',
                                            // and code 2 prints no sign. A field without a digit
                                            // (blank, or only '-' or '.') leaves the code at 0,
                                            // which drops that reading from the label.
                                            if (spinnerTemp.getSelectedItemPosition() == 0)
                                                tempt = 2;
                                            else if (spinnerTemp.getSelectedItemPosition() == 1)
                                                tempt = 3;
                                            else if (spinnerTemp.getSelectedItemPosition() == 2)
                                                tempt = 1;
                                        } else {
                                            // t still gets a value so ts is defined; with code 0
                                            // it never reaches the label.
                                            t = 0F;
                                        }
                                        String humiText = editHumi.getText().toString();
                                        if (humiText.matches(".*\\d.*")) {
                                            h = Float.parseFloat(humiText);
                                            if (spinnerHumi.getSelectedItemPosition() == 0)
                                                humi = 2;
                                            else if (spinnerHumi.getSelectedItemPosition() == 1)
                                                humi = 3;
                                            else if (spinnerHumi.getSelectedItemPosition() == 2)
                                                humi = 1;
                                        } else {
                                            h = 0F;
                                        }
                                        // Scales to hundredths and truncates toward zero, so 25.5
                                        // becomes 2550 and 25.567 becomes 2556.
                                        ts = (int) (t * 100);
                                        hs = (int) (h * 100);
                                        // Sends both codes and both scaled values in one call,
                                        // before the label is built.
                                        context.setCondition(tempt, ts, humi, hs);
                                        // position was captured when the row was tapped, so the
                                        // label goes to that row.
                                        select = position;
                                        // This StringBuilder shadows the AlertDialog.Builder named
                                        // builder in the enclosing method.
                                        StringBuilder builder = new StringBuilder();
                                        // Example: tempt 1 with t 20.0 and humi 3 with h 60.0
                                        // gives "<20.0℃, >60.0%". The comma appears only when both
                                        // readings are kept, and code 2 prints the number with no
                                        // sign.
                                        if (tempt > 0) {
                                            if (tempt == 1)
                                                builder.append('<');
                                            if (tempt == 3)
                                                builder.append('>');
                                            builder.append(t);
                                            builder.append('℃');
                                            if (humi > 0)
                                                builder.append(", ");
                                        }
                                        if (humi > 0) {
                                            if (humi == 1)
                                                builder.append('<');
                                            if (humi == 3)
                                                builder.append('>');
                                            builder.append(h);
                                            builder.append('%');
                                        }
                                        condition = builder.toString();
                                        // A full refresh clears the label on the previously
                                        // selected row and shows it on the new one.
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;

                    // PM2.5 sensor
                    case DeviceType.PM_SENSOR:
                        alertView = LayoutInflater.from(context).inflate(R.layout.dialog_pm_condition, null);
                        spinnerPm = alertView.findViewById(R.id.spinner);
                        // The PM value field reuses the editTemp variable.
                        editTemp = alertView.findViewById(R.id.edt_pm);
                        builder.setTitle(R.string.device_condition)
                                .setView(alertView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        byte status = 0;
                                        int value = 0;

                                        String text = editTemp.getText().toString();
                                        // Only an empty field is skipped; any other text goes to
                                        // Integer.parseInt, which accepts only a whole number.
                                        if (text.length() != 0) {
                                            value = Integer.parseInt(text);
                                            if (spinnerPm.getSelectedItemPosition() == 0)
                                                status = 2;
                                            else if (spinnerPm.getSelectedItemPosition() == 1)
                                                status = 3;
                                            else if (spinnerPm.getSelectedItemPosition() == 2)
                                                status = 1;
                                        }
                                        // The two-argument setCondition gets one code and the raw
                                        // integer, with no scaling by 100 as in the temperature
                                        // path.
                                        context.setCondition(status, value);
                                        select = position;
                                        StringBuilder builder = new StringBuilder();
                                        // Example: spinner index 2 with 35 gives code 1 and the
                                        // label "<35". Index 0 gives code 2 and just "35", and an
                                        // empty field leaves the label empty.
                                        if (status > 0) {
                                            if (status == 1)
                                                builder.append('<');
                                            if (status == 3)
                                                builder.append('>');
                                            builder.append(value);
                                        }
                                        condition = builder.toString();
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;

                    case DeviceType.DOOR_SENSOR:
                    case DeviceType.DOOR_LOCK:
                        // Door sensor and door lock share the open/closed choice.
                        showDialog(position, new String[]{context.getString(R.string.door_open), context.getString(R.string.door_close)});
                        break;

                    case DeviceType.HUMAN_BODY:
                        showDialog(position, new String[]{context.getString(R.string.human_abnormal), context.getString(R.string.human_normal)});
                        break;

                    case DeviceType.SMOKE_SENSOR:
                        showDialog(position, new String[]{context.getString(R.string.smoke_abnormal), context.getString(R.string.smoke_normal)});
                        break;

                    case DeviceType.WATER_SENSOR:
                        showDialog(position, new String[]{context.getString(R.string.water_leak), context.getString(R.string.water_normal)});
                        break;

                    case DeviceType.SHAKE_SENSOR:
                        showDialog(position, new String[]{context.getString(R.string.shake_abnormal), context.getString(R.string.shake_normal)});
                        break;

                    case DeviceType.CO_SENSOR:
                        showDialog(position, new String[]{context.getString(R.string.co_leak), context.getString(R.string.co_normal)});
                        break;

                    case DeviceType.GAS_SENSOR:
                        showDialog(position, new String[]{context.getString(R.string.gas_leak), context.getString(R.string.gas_normal)});
                        break;

                    case DeviceType.SOS:
                        showDialog(position, new String[]{context.getString(R.string.sos_abnormal), context.getString(R.string.sos_normal)});
                        break;
                }
            }
        });
        return holder;
    }

    /**
     * The state text is set on every bind, so a recycled view never keeps another row's label.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HGDevice device = data.get(position);
        holder.tvName.setText(device.getDeviceName());
        // A result of -1 means no icon; the view then keeps whatever image it had before.
        int icon = Utils.getDeviceIcon(device.getDeviceType());
        if (icon != -1)
            holder.ivIcon.setImageResource(icon);
        // Hides the divider under the last row only.
        if (position == data.size() - 1)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        if (position == select)
            holder.tvState.setText(condition);
        else
            holder.tvState.setText("");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (data == null)
            return 0;
        return data.size();
    }

    /**
     * Caches the row's views once, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View item;
        ImageView ivIcon;
        TextView tvName;
        TextView tvState;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvState = itemView.findViewById(R.id.tv_state);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Shows a two-item list for a two-state sensor, where the first label is the abnormal or open
     * state. Picking an item sends code 2 with value 1 for the first item and 0 for the other, and
     * the picked label becomes the row text. Example: choosing the second item for a water sensor
     * sends setCondition(2, 0) and shows the normal label.
     */
    private void showDialog(final int pos, final String[] items) {

        new AlertDialog.Builder(context)
                .setTitle(R.string.device_condition)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        byte code = 2;
                        int value;
                        if (which == 0)
                            value = 1;
                        else
                            value = 0;
                        context.setCondition(code, value);
                        // which indexes items, so the row shows exactly the label the user tapped.
                        condition = items[which];
                        select = pos;
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
