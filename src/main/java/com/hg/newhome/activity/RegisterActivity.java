/*
 * Runs an account sign-up screen: the user enters an e-mail address or phone number, asks for a
 * verification code, then submits the code with a password. One shared click listener checks input
 * on the UI thread and starts a background thread for each network exchange. Those threads leave
 * their outcome in the shared res field and post a numbered message to handler, which shows toasts
 * and restores buttons on the main thread. A CountdownThread lowers countdown once per second to
 * keep the send button locked for about a minute. A successful registration hands the credentials
 * back to the caller under result code 1.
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
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;
import com.hg.newhome.widget.ClearableEditText;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private Button btnSend,btnLogin,btnRegister;
    private ClearableEditText edtEmail;
    private EditText edtAuth,edtPsw;
    private TextView tvHint;
    /**
     * Shared by CountdownThread, which lowers it, and handler message 4, which prints it on the
     * send button; reset to 60 before each new countdown.
     */
    private int countdown = 60;
    /**
     * res carries the text a worker thread wants shown; handler message 1 reads it after the
     * worker has set it.
     */
    private String res,email,auth,password;
    private ProgressBar progReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // API 23 and up get a white status bar with the light-icon flag so icons stay dark; 21–22
        // lack that flag, so they get a half-transparent grey bar (alpha 0x80) instead.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(0x80808080);
        } else if (Build.VERSION.SDK_INT >= 19) {

        }

        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(mOnClickListener);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(mOnClickListener);
        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(mOnClickListener);
        edtEmail = findViewById(R.id.edit_email);
        edtAuth = findViewById(R.id.edt_auth);
        edtPsw = findViewById(R.id.edt_psw);
        tvHint = findViewById(R.id.tv_hint);
        progReg = findViewById(R.id.progress_reg);
        // LinkMovementMethod is what routes taps to the ClickableSpans set by addClickableText;
        // without it the links render but do nothing.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        tvHint.setText(addClickableText(),TextView.BufferType.SPANNABLE);
    }

    /**
     * One listener serves all three buttons and branches on the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_register:
                    email = edtEmail.getText().toString();
                    auth = edtAuth.getText().toString();
                    password = edtPsw.getText().toString();
                    // Checks run in order and only the first failure is reported, e.g. a filled
                    // email and code with password "abc" fails only the length check and shows
                    // password_len.
                    if (email.length() == 0){
                        Toast.makeText(RegisterActivity.this, R.string.input_email, Toast.LENGTH_SHORT).show();
                    }else if (auth.length() == 0){
                        Toast.makeText(RegisterActivity.this, R.string.input_verif, Toast.LENGTH_SHORT).show();
                    }else if (password.length() == 0){
                        Toast.makeText(RegisterActivity.this, R.string.input_password, Toast.LENGTH_SHORT).show();
                    }else if (password.length() < 6){
                        Toast.makeText(RegisterActivity.this, R.string.password_len, Toast.LENGTH_SHORT).show();
                    }else {
                        // The button stays disabled, with the spinner showing, until the worker
                        // posts message 3, so repeated taps cannot start parallel registrations.
                        btnRegister.setEnabled(false);
                        btnRegister.setText("");
                        progReg.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The password is passed through StringUtils.getEncrypt before
                                    // it is put in the request; the code, sign and language string
                                    // travel with it.
                                    res = Utils.getContent("https://app.vendor.example/smarthome/api/user/reguserfb",
                                            "username=" + email + "&password=" + StringUtils.getEncrypt(password)
                                                    +"&checkcode=" + auth + "&sign="+APP.sign+"&language="
                                                    + getString(R.string.language));
                                    // Utils.getContent results beginning with "error " are treated
                                    // as failures; substring(6) drops that six-character prefix,
                                    // so "error 500" becomes "500" inside the server_error text,
                                    // followed by ")".
                                    if (res.startsWith("error ")){
                                        res = getString(R.string.server_error) + res.substring(6) + ")";
                                        handler.sendEmptyMessage(1);
                                    }else {
                                        JSONObject jsonObject = new JSONObject(res);
                                        int retCode = jsonObject.getInt("retCode");
                                        res = jsonObject.getString("retMsg");
                                        // The server's retMsg is toasted whether or not
                                        // registration succeeded.
                                        handler.sendEmptyMessage(1);
                                        // retCode 0 means success: the username and plain password
                                        // go back to the caller in an Intent under result code 1
                                        // so it can fill them in.
                                        if (retCode == 0){
                                            Intent intent = new Intent();
                                            intent.putExtra("username",email);
                                            intent.putExtra("password",password);
                                            setResult(1,intent);
                                            finish();
                                        }
                                    }
                                }catch (SocketTimeoutException e){
                                    res = getString(R.string.time_out);
                                    handler.sendEmptyMessage(1);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    res = "error: "+e.getMessage();
                                }
                                // Reached on every path out of the try, so the register button and
                                // spinner are always restored once the request ends.
                                handler.sendEmptyMessage(3);
                            }
                        }).start();
                    }
                    break;
                case R.id.btn_send:
                    email = edtEmail.getText().toString();
                    if (email.length() == 0){
                        Toast.makeText(RegisterActivity.this, R.string.input_email, Toast.LENGTH_SHORT).show();
                    // accepts a phone number of 7 to 11 digits or an e-mail address
                    }else if (!((StringUtils.isNumeric(email) && email.length() <= 11 && email.length() >= 7)
                            || (email.indexOf('@') >= 0 && email.indexOf('.')>=0))){
                        Toast.makeText(RegisterActivity.this, R.string.input_format, Toast.LENGTH_SHORT).show();
                    }else {
                        countdown = 60;
                        // Alpha 0x80 dims the button's green text while locked; handler message 2
                        // restores full alpha 0xff.
                        btnSend.setTextColor(0x8021ca63);
                        btnSend.setEnabled(false);
                        btnSend.setText(getString(R.string.send)+"(60)");
                        // The countdown starts before the request, so the button stays locked for
                        // the full period even if the request fails at once.
                        new CountdownThread().start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Two steps: isExistUname is asked first and any non-zero
                                    // retCode stops the flow with its retMsg; only on retCode 0 is
                                    // sendmailfb called to deliver the code.
                                    res = Utils.getContent("https://app.vendor.example/smarthome/api/user/isExistUname",
                                            "username=" + email + "&sign="+APP.sign+"&language="
                                                    + getString(R.string.language));
                                    if (res.startsWith("error ")){
                                        res = getString(R.string.server_error) + res.substring(6) + ")";
                                        handler.sendEmptyMessage(1);
                                    }else {
                                        Log.w("home",res);
                                        JSONObject jsonObject = new JSONObject(res);
                                        if (jsonObject.getInt("retCode") != 0){
                                            res = jsonObject.getString("retMsg");
                                            handler.sendEmptyMessage(1);
                                            return;
                                        }
                                        res = Utils.getContent("https://app.vendor.example/smarthome/api/user/sendmailfb",
                                                "email=" + email + "&sign="+APP.sign+"&language="
                                                        + getString(R.string.language));
                                        if (res.startsWith("error ")){
                                            res = getString(R.string.server_error) + res.substring(6) + ")";
                                            handler.sendEmptyMessage(1);
                                            return;
                                        }
                                        jsonObject = new JSONObject(res);
                                        jsonObject.getInt("retCode");
                                        res = jsonObject.getString("retMsg");
                                        handler.sendEmptyMessage(1);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    res = "error "+e.getMessage();
                                }
                            }
                        }).start();
                    }
                    break;
                // The login button just closes this screen and returns to the caller without a
                // result.
                case R.id.btn_login:
                    finish();
                    break;
            }
        }
    };

    /**
     * Message codes: 1 toasts res, 2 unlocks the send button, 3 restores the register button, 4
     * repaints the countdown text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Toast.makeText(RegisterActivity.this, res, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    btnSend.setText(R.string.send);
                    btnSend.setEnabled(true);
                    btnSend.setTextColor(0xff21ca63);
                    break;
                case 3:
                    btnRegister.setEnabled(true);
                    btnRegister.setText(R.string.register);
                    progReg.setVisibility(View.GONE);
                    break;
                case 4:
                    btnSend.setText(getString(R.string.send)+"("+ countdown +")");
                    break;
            }
        }
    };

    /**
     * Runs apart from the UI thread and posts to handler rather than touching views itself.
     */
    class CountdownThread extends Thread{
        public void run(){
            // From 60, each pass sleeps one second, decrements, then posts message 4, so the
            // button reads "(59)" down to "(0)" over 60 seconds.
            while (countdown > 0){
                try{
                    Thread.sleep(1000);
                }catch (Exception e){
                }
                countdown --;
                handler.sendEmptyMessage(4);
            }
            // One more second passes so "(0)" stays visible before message 2 unlocks the button,
            // about 61 seconds in all.
            try{
                Thread.sleep(1000);
            }catch (Exception e){
            }
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds the hint text from a lead-in phrase followed by two tappable segments; each opens
     * BrowserActivity with a page name and a title string.
     */
    private SpannableStringBuilder addClickableText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder("注册代表用户同意");
        // end records where each link segment starts, so each span covers only the text appended
        // after it.
        int end = ssb.length();
        ssb.append("隐私政策");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
                intent.putExtra("web","privacy.html");
                intent.putExtra("title",getString(R.string.privacy));
                startActivity(intent);
            }
        };
        // Flag 0 is passed as the span flags; the span covers exactly the first link's characters.
        ssb.setSpan(clickableSpan, end, ssb.length(), 0);
        // The joining character is appended outside either span, so it is not tappable.
        ssb.append("和");
        end = ssb.length();
        ssb.append("用户协议");
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, BrowserActivity.class);
                intent.putExtra("web","agreement.html");
                intent.putExtra("title",getString(R.string.agreement));
                startActivity(intent);
            }
        };
        ssb.setSpan(clickableSpan, end, ssb.length(), 0);
        return ssb;
    }
}
