/*
 * Runs a password-reset screen: the user enters an account name, gets a verification code sent,
 * then submits the code with a new password. One shared click listener checks input and starts a
 * background thread per network exchange. Workers leave their outcome in res and post numbered
 * messages to handler, which toasts and restores buttons on the main thread. A CountdownThread
 * keeps the send button locked for about a minute. A successful reset returns the account name and
 * new password to the caller under result code 1.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class SetPasswordActivity extends AppCompatActivity {
    private Button btnSend,btnSetPsw;
    private ProgressBar progPsw;
    private EditText edtUser,edtVerif,edtPsw;
    /**
     * Lowered by CountdownThread and printed by handler message 4; reset to 60 before each
     * countdown starts.
     */
    private int countdown = 60;
    /**
     * res is written by worker threads and toasted by handler message 0.
     */
    private String res,email,auth,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // API 23 and up get a white status bar with dark icons; 21–22 get a half-transparent grey
        // bar (alpha 0x80) because the light-icon flag needs 23.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= 19) {

        }

        setContentView(R.layout.activity_set_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just been given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtUser = findViewById(R.id.edt_user);
        edtVerif = findViewById(R.id.edt_auth);
        edtPsw = findViewById(R.id.edt_npsw);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(mOnClickListener);
        btnSetPsw = findViewById(R.id.btn_setpsw);
        btnSetPsw.setOnClickListener(mOnClickListener);
        progPsw = findViewById(R.id.progress_psw);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.btn_send:
                    email = edtUser.getText().toString();
                    // Stays false for an empty entry too, so that case shows input_email and then
                    // input_format before the break.
                    boolean validFormat = false;
                    if (email.length() == 0){
                        Toast.makeText(SetPasswordActivity.this, R.string.input_email, Toast.LENGTH_SHORT).show();
                    // accepts a phone number of 7 to 11 digits or an e-mail address
                    }else if (((StringUtils.isNumeric(email) && email.length() <= 11 && email.length() >= 7)
                            || (email.indexOf('@') >= 0 && email.indexOf('.')>=0))){
                        validFormat = true;
                    }
                    if (!validFormat){
                        Toast.makeText(SetPasswordActivity.this, R.string.input_format, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    countdown = 60;
                    btnSend.setText(getString(R.string.send)+"(60)");
                    // Alpha 0x80 dims the send text while locked; handler message 1 restores alpha
                    // 0xff.
                    btnSend.setTextColor(0x8021ca63);
                    btnSend.setEnabled(false);
                    new CountdownThread().start();
                    new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The existence check runs before any code is sent; an "error " reply
                            // ends the thread without a toast.
                            res = Utils.getContent("https://app.vendor.example/smarthome/api/user/isExistUname",
                                    "username=" + email + "&sign="+APP.sign+"&language="
                                            + getString(R.string.language));
                            Log.w("febit",res);
                            if (res.startsWith("error ")){
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(res);
                            // Here retCode 0 from isExistUname is treated as "no such user": the
                            // flow stops with user_no_exist instead of sending a code.
                            if (jsonObject.getInt("retCode") == 0){
                                res = getString(R.string.user_no_exist);
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            res = Utils.getContent("https://app.vendor.example/smarthome/api/user/sendmailfb",
                                    "email=" + email + "&sign="+APP.sign+"&language="
                                            + getString(R.string.language));
                            Log.w("febit",res);
                            if (res.startsWith("error ")){
                                // substring(6) strips the six-character "error " prefix, e.g.
                                // "error 502" becomes "502" inside the server_error text, followed
                                // by ")".
                                res = getString(R.string.server_error) + res.substring(6) + ")";
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            jsonObject = new JSONObject(res);
                            // retMsg from sendmailfb is toasted without checking retCode.
                            res = jsonObject.getString("retMsg");
                            handler.sendEmptyMessage(0);
                        }catch (SocketTimeoutException e){
                            res = getString(R.string.time_out);
                            handler.sendEmptyMessage(0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
                    break;
                case R.id.btn_setpsw:
                    email = edtUser.getText().toString();
                    auth = edtVerif.getText().toString();
                    password = edtPsw.getText().toString();
                    // Each check breaks out of the switch on failure, so only the first problem is
                    // reported and no request starts.
                    if (email.length() == 0){
                        Toast.makeText(SetPasswordActivity.this, R.string.input_email, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (auth.length() == 0){
                        Toast.makeText(SetPasswordActivity.this, R.string.input_verif, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (password.length() == 0){
                        Toast.makeText(SetPasswordActivity.this, R.string.input_password, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (password.length() < 6){
                        Toast.makeText(SetPasswordActivity.this, R.string.password_len, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Disabled with the spinner showing until message 2 arrives, so repeated taps
                    // cannot start parallel resets.
                    btnSetPsw.setEnabled(false);
                    btnSetPsw.setText("");
                    progPsw.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The new password goes through StringUtils.getEncrypt; the
                                // account name and verification code are sent with it.
                                res = Utils.getContent("https://app.vendor.example/smarthome/api/user/resetpwdfb",
                                        "username=" + email + "&newpwd=" + StringUtils.getEncrypt(password)
                                                +"&checkcode=" + auth + "&sign="+APP.sign+"&language="
                                                + getString(R.string.language));
                                Log.w("febit",res);
                                if (res.startsWith("error ")){
                                    res = getString(R.string.server_error) + res.substring(6) + ")";
                                    handler.sendEmptyMessage(0);
                                }else {
                                    JSONObject jsonObject = new JSONObject(res);
                                    int retCode = jsonObject.getInt("retCode");
                                    res = jsonObject.getString("retMsg");
                                    handler.sendEmptyMessage(0);
                                    // retCode 0 means the reset succeeded: the account name and
                                    // plain new password return to the caller under result code 1.
                                    if (retCode == 0){
                                        Intent intent = new Intent();
                                        intent.putExtra("username",email);
                                        intent.putExtra("password",password);
                                        setResult(1,intent);
                                        finish();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                res = "error "+e.getMessage();
                                handler.sendEmptyMessage(0);
                            }
                            // Posted after every path, including exceptions, so the confirm button
                            // and spinner are always restored.
                            handler.sendEmptyMessage(2);
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Message codes here: 0 toasts res, 1 unlocks the send button, 2 restores the confirm button,
     * 4 repaints the countdown; 3 is not used.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(SetPasswordActivity.this, res, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btnSend.setText(R.string.send);
                    btnSend.setEnabled(true);
                    btnSend.setTextColor(0xff21ca63);
                    break;
                case 2:
                    btnSetPsw.setEnabled(true);
                    btnSetPsw.setText(R.string.ok);
                    progPsw.setVisibility(View.GONE);
                    break;
                case 4:
                    btnSend.setText(getString(R.string.send)+"("+ countdown +")");
                    break;
            }
        }
    };

    /**
     * Same timing as the register screen: sixty one-second steps each posting message 4, then one
     * more second before message 1 unlocks the button.
     */
    class CountdownThread extends Thread{
        public void run(){
            while (countdown > 0){
                try{
                    Thread.sleep(1000);
                }catch (Exception e){
                }
                countdown --;
                handler.sendEmptyMessage(4);
            }
            try{
                Thread.sleep(1000);
            }catch (Exception e){
            }
            handler.sendEmptyMessage(1);
        }
    }
}
