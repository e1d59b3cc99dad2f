/*
 * Registers a smart account on the device through a JdPlayRequest. The two-argument register
 * accepts only the VENDOR constant and derives the account from the app ID. The email is appId
 * plus a fixed suffix, the password is the MD5 hex of that email plus a fixed string, and the
 * nickname is the email again. The four-argument register sends these as JSON and reports the
 * result to the view. Disconnect, timeout and failure map to -3, -2 and -1, as in the other
 * presenters.
 */
package com.garrafen.support.jdplay.sdk;

import android.content.Context;
import android.util.Log;

import com.garrafen.support.jdplay.R;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.JdplayEvent;
import com.garrafen.support.jdplay.request.JdPlayRequest;
import com.garrafen.support.jdplay.request.JdplayCallback;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class JdSmartRegisterPresenter implements JdSmartRegisterContract.Presenter {

    private static final String VENDOR = "midea";
    /**
     * One MessageDigest shared by all calls, created once in the static block.
     */
    private static MessageDigest digest = null;
    private Context mContext;
    private JdSmartRegisterContract.View mView;
    private String mTimeOut;
    private String mOperation_Fail;
    private String mOff_Line;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public JdSmartRegisterPresenter(Context context, JdSmartRegisterContract.View view) {
        mContext = context;
        mView = view;

        mTimeOut = mContext.getResources().getString(R.string.ontime_out);
        mOperation_Fail = mContext.getResources().getString(R.string.onoperation_fail);
        mOff_Line = mContext.getResources().getString(R.string.on_device_off);
    }

    @Override
    public void register(String vendor, String appId){
        // Any other vendor fails at once with -1, and no request is sent.
        if(VENDOR.equals(vendor)){
            String email = appId + "_box@vendor.example";
            register(vendor, email, createEmailPwd(email), email);
        }else{
            mView.onRegisterFail(-1,"非Midea,暂不支持此方式注册");
        }
    }

    @Override
    public void register(String vendor, String email, String psw, String nickName) {
        try{
            JSONObject jobj =new JSONObject();
            jobj.put("vendor", vendor);
            jobj.put("email", email);
            jobj.put("pwd", psw);
            jobj.put("nickName",nickName);
            new JdPlayRequest(JdPlay.PAYLOAD_TYPE_DEVICE, JdPlay.DEVICE_REGISTER_SMART_ACCOUNT, jobj.toString(),
                    new JdplayCallback() {
                @Override
                public void onSuccess(JdplayEvent event) {
                    // Only code 0 counts as success; the view then gets back the email and
                    // password that were sent.
                    if (event.getCode() == 0) {
                        mView.onRegisterSuccess(email,psw);
                    } else {
                        mView.onRegisterFail(event.getCode(), event.getData());
                    }
                }

                @Override
                public void onDeviceDisConnected() {
                    mView.onRegisterFail(-3,mOff_Line);
                }

                @Override
                public void onTimeOut() {
                    mView.onRegisterFail(-2,mTimeOut);
                }

                @Override
                public void onFail() {
                    mView.onRegisterFail(-1,mOperation_Fail);
                }
            }).doRequest();

        }catch (Exception e){
            // A JSON error ends here without any view callback.
            e.printStackTrace();
        }
    }

    public static String createEmailPwd(String email) {
        Log.d("createEmailPwd", "createEmailPwd:" + email);
        return md5(email + "<PASSWORD_SALT>");
    }

    public static String md5(String string) {
        // digest() also resets the digest, so each md5 call starts from an empty state.
        digest.update(string.getBytes(Charset.forName("UTF-8")));
        byte[] messageDigest = digest.digest();
        // MD5 yields 16 bytes, which become 32 lowercase hex characters.
        return bytesToHexString(messageDigest);
    }

    private static String bytesToHexString(byte []bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte into 0 to 255, e.g. -1 becomes 255 and prints as "ff".
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero, e.g. 10 prints as "a" and is written "0a",
            // keeping two characters per byte.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
