/*
 * Lists the doorbells subscribed for push under CHANNEL and adds new doorbells through the player
 * library's Wi-Fi setup. onCreate initializes push, and only a successful init leads to
 * loadDoorbells. The AP button first fetches the doorbell's network list on a worker thread and
 * then opens the setup dialog with it. The QR button opens the same dialog with null. On confirm,
 * either setupAp or setupQr runs. Both hand the native return code and JSON answer to setupDone,
 * which subscribes the new did and reloads the list. The doorbells list is changed only on the UI
 * thread and is followed by notifyDataSetChanged.
 */
package com.hg.newhome.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hg.newhome.R;
import com.hg.newhome.adapter.DoorbellListAdapter;
import com.hg.newhome.adapter.WifiListAdapter;
import com.ixretro.listener.OnChkListener;
import com.ixretro.listener.OnInitListener;
import com.ixretro.listener.OnSubListener;
import com.ixretro.playlibrary.TOCOPlayer;
import com.ixretro.tocopush.TOCOPushDPS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The account's doorbells: the doorbells subscribed for push on the app's DPS token. A doorbell is
 * added by the Wi-Fi setup of the player library, in AP mode (the doorbell's own network lists the
 * networks it sees; the one picked and its password are sent) or by a QR code the doorbell's camera
 * reads; the doorbell set up is then subscribed. A row opens the doorbell's live view.
 */
public class DoorbellActivity extends AppCompatActivity {
    /**
     * The same channel is used both to query subscriptions and to subscribe a new doorbell, so a
     * doorbell added here shows up in the next load.
     */
    private static final int CHANNEL = 1;

    private DoorbellListAdapter adapter;
    /**
     * Filled in place by loadDoorbells, one map per did with keys "did" and "name", and handed to
     * the adapter at creation.
     */
    private List<Map<String, Object>> doorbells = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell);
        RecyclerView list = findViewById(R.id.rv_doorbell);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DoorbellListAdapter(this, doorbells);
        list.setAdapter(adapter);
        findViewById(R.id.btn_add_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWifiList();
            }
        });
        findViewById(R.id.btn_add_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null instead of a network list selects QR mode in showSetupDialog.
                showSetupDialog(null);
            }
        });
        // The list is only loaded after push init succeeds. On failure a toast is shown and the
        // list stays empty.
        TOCOPushDPS.getDPSInstance(this).tocoPushInit(new OnInitListener() {
            @Override
            public void onInitResult(boolean result, int errorCode) {
                if (!result) {
                    showToast(R.string.doorbell_push_fail);
                    return;
                }
                loadDoorbells();
            }
        });
    }

    /** The doorbells subscribed on the app's token, named as their notifications are. */
    private void loadDoorbells() {
        // The reply arrives in a callback. Only the map's keys, the dids, are used; the channel
        // values and errorCode are ignored.
        TOCOPushDPS.getDPSInstance(this).tocoPushChkSubscribe("", CHANNEL, new OnChkListener() {
            @Override
            public void onChkResult(final Map<String, String> didToChannel, int errorCode) {
                // The shared list and the adapter are touched only on the UI thread, whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes a reload after setup replace the rows instead of
                        // appending. Map keys are unique, so no did is listed twice.
                        doorbells.clear();
                        for (String did : didToChannel.keySet()) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("did", did);
                            // For example, with the label "Doorbell" and did "A1", the row reads
                            // "Doorbell A1".
                            row.put("name", getString(R.string.doorbell) + " " + did);
                            doorbells.add(row);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Posts to the UI thread, so worker threads and SDK callbacks can call it.
     */
    private void showToast(final int text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DoorbellActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** AP mode: the networks the doorbell sees, asked on the doorbell's own network. */
    private void getWifiList() {
        // TOCO_GetWifiList blocks, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 64 * 1024 + 1024 = 66560 bytes. Unused bytes stay zero, and trim() below strips
                // them because it removes every char at or below U+0020.
                byte[] buf = new byte[64 * 1024 + 1024];
                final ArrayList<String> ssids = new ArrayList<>();
                try {
                    // A non-zero return leaves ssids empty. An element without "ssid" throws and
                    // ends the loop, but the names already added are kept.
                    if (TOCOPlayer.TOCO_GetWifiList(buf) == 0) {
                        JSONArray list = new JSONArray(new String(buf, StandardCharsets.UTF_8).trim());
                        for (int i = 0; i < list.length(); i++) {
                            ssids.add(list.getJSONObject(i).getString("ssid"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Empty here covers a failed call, bad JSON, or a doorbell that sees no networks.
                // All three give the same toast and no dialog.
                if (ssids.isEmpty()) {
                    showToast(R.string.doorbell_no_wifi);
                    return;
                }
                // The dialog has to be built on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSetupDialog(ssids);
                    }
                });
            }
        }).start();
    }

    /** Asks the network and its password and the doorbell's password: AP mode with the doorbell's list, QR mode without. */
    private void showSetupDialog(final ArrayList<String> ssids) {
        View view = getLayoutInflater().inflate(R.layout.dialog_doorbell_setup, null);
        final EditText edtSsid = view.findViewById(R.id.edt_ssid);
        final EditText edtPsw = view.findViewById(R.id.edt_wifi_psw);
        final EditText edtAdmin = view.findViewById(R.id.edt_admin_psw);
        RecyclerView wifiList = view.findViewById(R.id.wifi_list);
        // AP mode hides the name field but still uses it as the value holder. The first network is
        // preselected so that confirming without a tap uses ssids.get(0). getWifiList guarantees
        // the list is not empty.
        if (ssids != null) {
            edtSsid.setVisibility(View.GONE);
            wifiList.setLayoutManager(new LinearLayoutManager(this));
            final WifiListAdapter wifiAdapter = new WifiListAdapter(ssids, wifiList);
            wifiAdapter.setOnItemClickListener(new WifiListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A tap writes the picked name into the hidden field that the OK handler
                    // reads.
                    edtSsid.setText(ssids.get(position));
                }
            });
            wifiList.setAdapter(wifiAdapter);
            edtSsid.setText(ssids.get(0));
        } else {
            // QR mode: the user types the network name into the visible field.
            wifiList.setVisibility(View.GONE);
        }
        new AlertDialog.Builder(this).setTitle(R.string.doorbell_add).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ssid = edtSsid.getText().toString();
                        String pwd = edtPsw.getText().toString();
                        String admin = edtAdmin.getText().toString();
                        // The mode is chosen by the same null check as the layout above.
                        if (ssids != null) {
                            setupAp(ssid, pwd, admin);
                        } else {
                            setupQr(ssid, pwd, admin);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The raw offset ignores daylight saving. For example, +480 minutes gives "GMT+08:00" and -210
     * minutes gives "GMT-03:30". Locale.US keeps the digits ASCII.
     */
    private static String timeZone() {
        int minutes = TimeZone.getDefault().getRawOffset() / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * Any Chinese locale, whatever its region, gets simplified Chinese; every other language gets
     * English.
     */
    private static TOCOPlayer.DEV_LANG_TYPE language() {
        if (Locale.getDefault().getLanguage().equals("zh")) {
            return TOCOPlayer.DEV_LANG_TYPE.DEV_LANG_CN_SIM;
        }
        return TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_EN;
    }

    private void setupAp(final String ssid, final String pwd, final String admin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Receives the doorbell's JSON answer, which setupDone parses.
                byte[] out = new byte[512];
                // A fresh random UUID is used for each attempt. The native call blocks, which is
                // why this runs on a worker thread.
                int ret = TOCOPlayer.TOCO_SetWifiConfig(ssid, pwd, admin, UUID.randomUUID().toString(), timeZone(), language(), out);
                // Called on the worker thread; setupDone posts its own UI work.
                setupDone(ret, out);
            }
        }).start();
    }

    /** QR mode: shows the code for the doorbell's camera and waits until the doorbell that read it answers. */
    private void setupQr(String ssid, String pwd, final String admin) {
        // The uuid and time zone are captured once, so the QR code, the wait and the final config
        // all use the same values.
        final String uuid = UUID.randomUUID().toString();
        final String tz = timeZone();
        String code = TOCOPlayer.TOCO_QRCode_GetCode(ssid, pwd, uuid, language(), tz);
        ImageView image = new ImageView(this);
        try {
            // 400 x 400 is requested, but the bitmap follows the matrix's own size. Set modules
            // become black and the rest white.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            image.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            // If encoding fails, no dialog is shown and no waiting thread starts; the only trace
            // is the stack trace.
            return;
        }
        // Cancel only calls TOCO_QRCode_StopWaiting. The waiting thread below still runs to its
        // end and reports through setupDone.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.doorbell_qr_hint).setView(image)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TOCOPlayer.TOCO_QRCode_StopWaiting();
                    }
                }).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until a doorbell that read the code with this uuid connects.
                int ret = TOCOPlayer.TOCO_QRCode_WaitingForConnect(uuid);
                byte[] info = new byte[512];
                // The config is sent only after a successful wait. Otherwise info stays unfilled,
                // and setupDone reports failure because ret is non-zero.
                if (ret == 0) {
                    ret = TOCOPlayer.TOCO_QRCode_SetWifiConfig(admin, uuid, tz, info);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The QR dialog is dismissed on the UI thread, whether setup succeeded or
                        // not.
                        dialog.dismiss();
                    }
                });
                setupDone(ret, info);
            }
        }).start();
    }

    /** The doorbell's answer to a setup: the doorbell set up is subscribed for push and listed. */
    private void setupDone(int ret, byte[] out) {
        // Stays null unless the native return and the answer's "ret" field are both 0 and a "did"
        // is present.
        String did = null;
        try {
            // trim() removes the trailing zero bytes of the fixed-size buffer before parsing.
            JSONObject info = new JSONObject(new String(out, StandardCharsets.UTF_8).trim());
            if (ret == 0 && info.getInt("ret") == 0) {
                did = info.getString("did");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every failure path ends in this one toast, and nothing is subscribed.
        if (did == null) {
            showToast(R.string.doorbell_setup_fail);
            return;
        }
        final String added = did;
        // On success the subscriptions are queried again, so the list reflects the server rather
        // than a local insert. errorCode is not used.
        TOCOPushDPS.getDPSInstance(this).tocoPushSubscribe(added, CHANNEL, new OnSubListener() {
            @Override
            public void onSubResult(boolean result, int errorCode) {
                if (result) {
                    loadDoorbells();
                } else {
                    showToast(R.string.doorbell_push_fail);
                }
            }
        });
    }
}
