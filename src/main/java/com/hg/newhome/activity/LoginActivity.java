/*
 * Signs the user in and loads the home's data. A tap on login checks both fields, swaps the button
 * for a progress bar and runs login on a worker thread. login calls the server, copies the account
 * and house fields into APP and SharedPreferences, reloads the gateways and mattress data, and
 * then reports through the handler. The handler always restores the button, then either toasts the
 * text left in res (1) or opens MainActivity (2). The register and forgotten-password screens may
 * send back a user name and password to fill in.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.SocketTimeoutException;

public class LoginActivity extends AppCompatActivity {
    private EditText edtUser, edtPsw;
    private CheckBox chkAuto;
    private Button btnLogin;
    private ProgressBar progLogin;
    private SharedPreferences sp;
    /**
     * res carries the toast text from the worker thread to the handler; user and psw hold the
     * values read on the UI thread for login to use.
     */
    private String res, user, psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This is the same preferences file that login writes, so the last user name and the
        // auto-login choice show again.
        sp = getSharedPreferences("smarthome", MODE_PRIVATE);
        edtUser = findViewById(R.id.edt_user);
        edtPsw = findViewById(R.id.edt_psw);
        chkAuto = findViewById(R.id.chk_auto);
        btnLogin = findViewById(R.id.btn_login);
        progLogin = findViewById(R.id.progress_login);
        edtUser.setText(sp.getString("user_name", ""));
        chkAuto.setChecked(sp.getBoolean("auto_login", false));
        btnLogin.setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_register).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_forget).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    user = edtUser.getText().toString();
                    psw = edtPsw.getText().toString();
                    // The user name is checked first, so an empty form reports only the missing
                    // email.
                    if (user.length() == 0) {
                        Toast.makeText(LoginActivity.this, R.string.input_email, Toast.LENGTH_SHORT).show();
                    } else if (psw.length() == 0) {
                        Toast.makeText(LoginActivity.this, R.string.input_password, Toast.LENGTH_SHORT).show();
                    } else {
                        // The button stays disabled until the handler answers, so a second login
                        // cannot start while one is running.
                        btnLogin.setEnabled(false);
                        btnLogin.setText("");
                        progLogin.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                login();
                            }
                        }).start();
                    }
                    break;
                case R.id.tv_register:
                    // Request codes 1 and 2 are handled alike in onActivityResult; only the result
                    // code matters there.
                    startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 1);
                    break;
                case R.id.tv_forget:
                    startActivityForResult(new Intent(LoginActivity.this, SetPasswordActivity.class), 2);
                    break;
            }
        }
    };

    private void login() {
        try {
            // The password goes through StringUtils.getEncrypt before sending; 5000 is the timeout
            // passed to getContent.
            res = Utils.getContent("https://app.smarthome.example/smarthome/api/user/userlogin", "username=" + user
                    + "&password=" + StringUtils.getEncrypt(psw) + "&sign=" + APP.sign + "&language=" + getString(R.string.language), 5000);
            // getContent marks a failed request with an "error " prefix; the six prefix characters
            // are stripped and the rest is wrapped, so "error 404" becomes the server error text
            // followed by "404)".
            if (res.startsWith("error ")) {
                res = getString(R.string.server_error) + res.substring(6) + ")";
                handler.sendEmptyMessage(1);
                return;
            }
            JSONObject jsonObject = new JSONObject(res);
            // Any nonzero retCode is a refused login, and the server's retMsg is shown as it is.
            if (jsonObject.getInt("retCode") != 0) {
                res = jsonObject.getString("retMsg");
                handler.sendEmptyMessage(1);
                return;
            }
            JSONObject accountInfo = jsonObject.getJSONObject("accountInfo");
            JSONObject houseInfo = accountInfo.getJSONObject("house");
            APP.userName = accountInfo.getString("email");
            APP.password = psw;
            APP.houseId = accountInfo.getInt("houseId");
            // A missing nickname becomes "(nickname)" and a missing picture becomes null; the
            // other fields throw if absent, which ends in the general error toast.
            APP.nickName = accountInfo.optString("nickname", "(nickname)");
            APP.avatar = accountInfo.has("headPortrait") ? accountInfo.getString("headPortrait") : null;
            APP.userType = accountInfo.getInt("userType");
            APP.operatorToken = jsonObject.getString("operatorToken");
            APP.homeName = houseInfo.getString("familyName");
            APP.housePic = houseInfo.has("picture") ? houseInfo.getString("picture") : null;
            // Saved after APP is filled, so the preferences hold the same values as APP.
            sp.edit().putString("user_name", user).putString("password", psw)
                    .putBoolean("auto_login", chkAuto.isChecked())
                    .putInt("house_id", APP.houseId).putString("nick_name", APP.nickName)
                    .putString("user_pic", APP.avatar).putInt("user_type", APP.userType)
                    .putString("operator_token", APP.operatorToken).putString("home_name", APP.homeName)
                    .putString("home_pic", APP.housePic).apply();

            // Cleared first, so gateways from an earlier account do not remain next to the new
            // list.
            APP.getInstance().clearGateway();
            String gateway = Utils.getContent("https://app.smarthome.example/smarthome/api/home/getGateway",
                    "houseId=" + APP.houseId + "&operatorToken=" + APP.operatorToken + "&sign=" + APP.sign);
            // A failed gateway fetch or a nonzero retCode is skipped without a message, and login
            // still succeeds with no gateways.
            if (!gateway.startsWith("error ")) {
                JSONObject gatObject = new JSONObject(gateway);
                if (gatObject.getInt("retCode") == 0) {
                    JSONArray infos = gatObject.getJSONArray("gatewayInfo");
                    for (int i = 0; i < infos.length(); i++) {
                        JSONObject info = infos.getJSONObject(i);
                        // deviceType defaults to 0 when missing; the other optional gateway fields
                        // default to null.
                        Gateway gw = APP.getInstance().addGateway(info.optInt("deviceType", 0), info.getString("gatCode"), null);
                        gw.setGatewayId(info.getInt("gatId"));
                        gw.setFbUser(info.optString("gatUser", null));
                        gw.setFbPsw(info.optString("gatPass", null));
                        gw.setName(info.optString("gatName", null));
                    }
                }
            }
            APP.getInstance().loadMattress();
            // Reached only when every step above returned normally.
            handler.sendEmptyMessage(2);
        } catch (SocketTimeoutException e) {
            res = getString(R.string.time_out);
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, including JSON errors, shows the server error text followed by
            // the exception message.
            res = getString(R.string.server_error) + e.getMessage() + ")";
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created on the UI thread along with the activity, so its messages run there and may change
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnLogin.setEnabled(true);
            btnLogin.setText(R.string.login);
            progLogin.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    Toast.makeText(LoginActivity.this, res, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finished so that going back from the main screen does not return here.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 with data fills the fields; either screen may return it.
        if (resultCode == 1 && data != null) {
            edtUser.setText(data.getStringExtra("username"));
            edtPsw.setText(data.getStringExtra("password"));
        }
    }
}
