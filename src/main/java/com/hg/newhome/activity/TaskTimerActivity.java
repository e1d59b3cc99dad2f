/*
 * Edits a timed action: a time of day and a set of weekdays. The time and a weekday bit mask come
 * in through the "hour", "min" and "mode" extras. Tapping the time row opens a 24-hour picker, and
 * tapping a day row toggles that day's checkbox. On Back the current time and a newly built mask
 * are returned with result code 1. Bit 0x01 is Monday through bit 0x40 for Sunday, the same layout
 * in both directions.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hg.newhome.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * 定时动作
 */
public class TaskTimerActivity extends AppCompatActivity {

    private TextView tvTime;                            // 时间
    private CheckBox chkMon, chkTue, chkWed,            // 周一到周日
            chkThu, chkFri, chkSat, chkSun;
    /**
     * -1 means no time chosen. These values are returned unchanged if the user never picks a time.
     */
    private int hour = -1, min = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏底色
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
        setContentView(R.layout.activity_task_timer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RelativeLayout rlTime = findViewById(R.id.rl_time);
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int h = hour;
                int m = min;
                // With no saved time the picker opens at the current time. An existing choice
                // reopens at that choice.
                if (h < 0 || m < 0) {
                    Calendar c = Calendar.getInstance();
                    h = c.get(Calendar.HOUR_OF_DAY);
                    m = c.get(Calendar.MINUTE);
                }
                TimePickerDialog dpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay,
                                                  int minute, int second) {
                                hour = hourOfDay;
                                min = minute;
                                // Only the minute is zero-padded. Hour 7 and minute 5 show as
                                // "7:05", and 23 and 0 as "23:00".
                                tvTime.setText(hourOfDay + ":" + String.format("%02d", minute));
                            }
                        }, h, m, true);
                dpd.show(getFragmentManager(), "TimePicker");
            }
        });

        // One shared listener handles all seven day rows and tells them apart by view id.
        findViewById(R.id.rl_sun).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_mon).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_tue).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_wed).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_thu).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_fri).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_sat).setOnClickListener(mOnClickListener);

        tvTime = findViewById(R.id.tv_time);
        chkMon = findViewById(R.id.chk_mon);
        chkTue = findViewById(R.id.chk_tue);
        chkWed = findViewById(R.id.chk_wed);
        chkThu = findViewById(R.id.chk_thu);
        chkFri = findViewById(R.id.chk_fri);
        chkSat = findViewById(R.id.chk_sat);
        chkSun = findViewById(R.id.chk_sun);

        Intent intent = getIntent();
        // Missing extras give -1, so an unset time leaves tv_time with its layout text.
        hour = intent.getIntExtra("hour", -1);
        min = intent.getIntExtra("min", -1);
        if (hour >= 0 && min >= 0) {
            tvTime.setText(hour + ":" + String.format("%02d", min));
        }

        // Each bit checks one day. For example, mode 0x15 is 0x01 | 0x04 | 0x10, which checks
        // Monday, Wednesday and Friday. A missing extra gives 0, so no day is checked.
        int mode = intent.getIntExtra("mode", 0);
        chkMon.setChecked((mode & 0x01) != 0);
        chkTue.setChecked((mode & 0x02) != 0);
        chkWed.setChecked((mode & 0x04) != 0);
        chkThu.setChecked((mode & 0x08) != 0);
        chkFri.setChecked((mode & 0x10) != 0);
        chkSat.setChecked((mode & 0x20) != 0);
        chkSun.setChecked((mode & 0x40) != 0);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping anywhere on a day row flips the checkbox inside it. Ids not listed here are
            // ignored.
            switch (view.getId()) {
                case R.id.rl_sun:
                   chkSun.setChecked(!chkSun.isChecked());
                    break;
                case R.id.rl_mon:
                    chkMon.setChecked(!chkMon.isChecked());
                    break;
                case R.id.rl_tue:
                    chkTue.setChecked(!chkTue.isChecked());
                    break;
                case R.id.rl_wed:
                    chkWed.setChecked(!chkWed.isChecked());
                    break;
                case R.id.rl_thu:
                    chkThu.setChecked(!chkThu.isChecked());
                    break;
                case R.id.rl_fri:
                    chkFri.setChecked(!chkFri.isChecked());
                    break;
                case R.id.rl_sat:
                    chkSat.setChecked(!chkSat.isChecked());
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("hour", hour);
        result.putExtra("min", min);
        // The mask is rebuilt from the checkboxes using the same bits as the incoming "mode". For
        // example, Saturday and Sunday give 0x20 | 0x40 = 0x60, which is 96.
        int week = 0;
        if (chkMon.isChecked()) {
            week |= 0x01;
        }
        if (chkTue.isChecked()) {
            week |= 0x02;
        }
        if (chkWed.isChecked()) {
            week |= 0x04;
        }
        if (chkThu.isChecked()) {
            week |= 0x08;
        }
        if (chkFri.isChecked()) {
            week |= 0x10;
        }
        if (chkSat.isChecked()) {
            week |= 0x20;
        }
        if (chkSun.isChecked()) {
            week |= 0x40;
        }
        result.putExtra("mode", week);
        // The result code is 1, not RESULT_OK. The time and days are returned even if nothing was
        // changed.
        setResult(1, result);
        finish();
    }
}
