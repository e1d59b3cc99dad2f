/*
 * Shows the splash screen while a background thread logs in with the saved user name and password,
 * then opens the main page or the login page. On a successful login the account, house and gateway
 * data are copied into APP's static fields and saved to the "smarthome" preferences. A second
 * thread waits at least 2.5 seconds, joins the login thread, and reads loginRes. It then posts a
 * message to the handler, which starts the next activity on the UI thread and closes this one.
 */
package com.hg.newhome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hg.newhome.APP;
import com.hg.newhome.R;
import com.hg.newhome.model.Gateway;
import com.hg.newhome.util.StringUtils;
import com.hg.newhome.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences sp;
    /**
     * Read once in onCreate. After a successful login it decides whether loginRes ends as 2 (main
     * page) or 0 (login page).
     */
    private boolean autoLogin;
    private String user, psw;
    /**
     * Written only by the login thread and read by the wait thread after join(), which makes the
     * written value visible. It stays 0 if login fails or throws before it is set.
     */
    private int loginRes;   // 2自动登录成功进入主页，其余进入登录页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the splash is started again while the app already has a task running, it closes at
        // once. The return skips the window setup and the second login.
        if (!isTaskRoot()) {
            Log.w("slash", "已经在运行");
            finish();
            return;
        }
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // On Lollipop and later the layout extends under a transparent status bar. On KitKat the
        // window is made full screen with a flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);

        sp = getSharedPreferences("smarthome", MODE_PRIVATE);
        // Both values are null if nothing was ever saved. The login request is still sent, and the
        // missing fields make it fail.
        user = sp.getString("user_name", null);
        psw = sp.getString("password", null);
        autoLogin = sp.getBoolean("auto_login", false);

        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The password is sent encrypted. The plain value is kept in APP.password only
                    // if the server accepts the login.
                    String encrypted = StringUtils.getEncrypt(psw);
                    String content = Utils.getContent("https://app.smarthome.example/smarthome/api/user/userlogin", "username=" + user
                            + "&password=" + encrypted + "&sign=" + APP.sign + "&language=" + getString(R.string.language), 2000);
                    // A reply starting with "error " is treated as a failed request, so nothing is
                    // parsed and loginRes stays 0.
                    if (!content.startsWith("error ")) { // 解析内容
                        JSONObject jsonObject = new JSONObject(content);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) { // 登录成功
                            Log.w("Home", user + " 登录成功");
                            JSONObject accountInfo = jsonObject.getJSONObject("accountInfo");
                            JSONObject houseInfo = accountInfo.getJSONObject("house");
                            // The account fields are copied into APP's shared static state.
                            // Optional fields get "(nickname)" or null when the server omits them.
                            APP.userName = accountInfo.getString("email");
                            APP.password = psw;
                            APP.houseId = accountInfo.getInt("houseId");
                            if (accountInfo.has("nickname")) {
                                APP.nickName = accountInfo.getString("nickname");
                            } else APP.nickName = "(nickname)";
                            if (accountInfo.has("headPortrait")) {
                                APP.avatar = accountInfo.getString("headPortrait");
                            } else APP.avatar = null;
                            APP.userType = accountInfo.getInt("userType");
                            APP.operatorToken = jsonObject.getString("operatorToken");
                            APP.homeName = houseInfo.getString("familyName");

                            if (houseInfo.has("picture")) {
                                APP.housePic = houseInfo.getString("picture");
                            } else APP.housePic = null;

                            // Bitmaps cached for the previous account are recycled and cleared, so
                            // pictures are loaded again for this login.
                            if (APP.bmPhoto != null) {
                                APP.bmPhoto.recycle();
                                APP.bmPhoto = null;
                            }
                            if (APP.bmHomePic != null) {
                                APP.bmHomePic.recycle();
                                APP.bmHomePic = null;
                            }

                            // 登录成功，保存登录信息
                            SharedPreferences.Editor editor = sp.edit();
                            // Only the account details are saved here. The user name, password and
                            // auto-login flag are stored elsewhere and only read by this screen.
                            editor.putInt("house_id", APP.houseId);
                            editor.putString("nick_name", APP.nickName);
                            editor.putString("user_pic", APP.avatar);
                            editor.putInt("user_type", APP.userType);
                            editor.putString("operator_token", APP.operatorToken);
                            editor.putString("home_name", APP.homeName);
                            editor.putString("home_pic", APP.housePic);
                            editor.apply();

                            // 登录成功
                            loginRes = 1;

                            // 更新地址
                            Utils.getContent("https://app.smarthome.example/smarthome/api/user/addr", "username=" + APP.userName);

                            // The gateway list is cleared before it is rebuilt from the server
                            // reply, so repeated logins do not add duplicate entries.
                            APP.getInstance().clearGateway();

                            // 获取网关列表
                            String gateway = Utils.getContent("https://app.smarthome.example/smarthome/api/home/getGateway",
                                    "houseId=" + APP.houseId + "&operatorToken="
                                            + APP.operatorToken + "&sign=" + APP.sign);
                            // If the gateway request fails, the login still counts as successful
                            // and the flow goes on to loadMattress.
                            if (!gateway.startsWith("error ")) { // 解析
                                Log.w("Home", "网关列表");
                                JSONObject gatObject = new JSONObject(gateway);
                                int ret = gatObject.getInt("retCode");
                                if (ret == 0) { // 获取 成功
                                    JSONArray infos = gatObject.getJSONArray("gatewayInfo");
                                    for (int i = 0; i < infos.length(); i++) {
                                        JSONObject info = infos.getJSONObject(i);
                                        int id = info.getInt("gatId");
                                        // Gateways without "deviceType" are added with type 0.
                                        // User, password and name are set only when the entry has
                                        // them.
                                        int type = 0;
                                        if (info.has("deviceType")) {
                                            type = info.getInt("deviceType");
                                        }
                                        String mac = info.getString("gatCode");
                                        // 把网关添加到List
                                        Gateway gw = APP.getInstance().addGateway(type, mac, null);
                                        gw.setGatewayId(id);
                                        if (info.has("gatUser")) {
                                            gw.setFbUser(info.getString("gatUser"));
                                        }
                                        if (info.has("gatPass")) {
                                            gw.setFbPsw(info.getString("gatPass"));
                                        }
                                        if (info.has("gatName")) {
                                            gw.setName(info.getString("gatName"));
                                        }
                                    }
                                } else {
                                    Log.e("gateway", "获取网关失败");
                                }
                            }
                            // the account's mattresses
                            APP.getInstance().loadMattress();
                            // Reached only after a full successful login. Without auto-login,
                            // loginRes is reset from 1 to 0, so the login page opens.
                            if (autoLogin) { // 进入主页
                                loginRes = 2;
                            } else { // 否则进入登录页面
                                loginRes = 0;
                            }
                        } else { // 登录失败
                            String msg = jsonObject.getString("retMsg");
                            Log.e("login", "登录失败 " + msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loginThread.start();
        Thread waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 2.5-second sleep keeps the splash visible at least that long. join()
                    // then waits for the login to finish if it takes longer.
                    Thread.sleep(2500);
                    loginThread.join(); // 等登录结束再看结果
                    Log.w("splash", "登录结果 " + loginRes);
                    // Only 2 leads to the main page. Both 1 and any other value send message 1,
                    // which opens the login page.
                    if (loginRes == 2) {
                        handler.sendEmptyMessage(2);
                    } else if (loginRes == 1) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        waitThread.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread even though messages come from the wait thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the user left the splash during the wait, the result is dropped and no page is
            // opened.
            if (isFinishing()) { // 用户已退出，不再跳转
                return;
            }
            Intent intent = null;
            switch (msg.what) {
                case 1:
                    // finish() after startActivity removes the splash from the back stack, so Back
                    // does not return to it.
                    intent= new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    intent= new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}
