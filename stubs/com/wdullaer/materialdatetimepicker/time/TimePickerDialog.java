// Stand-in for the material date-time picker library's TimePickerDialog (3.x, on the platform's
// FragmentManager), which no reachable registry serves as a usable jar: a DialogFragment showing the
// platform's time picker, handing the time set on to its listener.
package com.wdullaer.materialdatetimepicker.time;

import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private int hour, minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Seconds are always 0 here: the platform picker has none, whereas the library can
                // offer them.
                listener.onTimeSet(TimePickerDialog.this, hourOfDay, minute, 0);
            }
        }, hour, minute, is24HourMode);
    }
}
