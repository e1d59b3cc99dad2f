/*
 * Base activity that wires a device update callback for its whole lifetime and offers dialog and
 * toast helpers that any thread may call. onCreate registers one callback with the update manager
 * and onDestroy removes that same instance, then closes any open dialogs. Each helper posts its
 * work with runOnUiThread. At most one wait dialog and one alert exist at a time, tracked in
 * fields that are cleared on dismiss or cancel so the next request can show.
 */
package com.hg.newhome.activity.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garrafen.support.jdplay.sdk.manager.DeviceUpdateManager;

public class JDBaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is kept in a field so onDestroy can remove the same instance. Messages
        // become toasts, an available update becomes an alert whose button starts the update, and
        // the no-device and no-update cases do nothing.
        DeviceUpdateManager.getInstance().setUpdateCallBack(updateCallBack = new DeviceUpdateManager.UpdateCallBack() {
            @Override
            public void onUpdateMsg(final String msg) {
                JDBaseActivity.this.showToast(msg);
            }

            @Override
            public void onNoDevice() {
            }

            @Override
            public void onNoUpdate() {
            }

            @Override
            public void onHasUpdate(final String msg) {
                JDBaseActivity.this.showAlertDialog("更新通知", msg, "去升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DeviceUpdateManager.getInstance().startUpdate();
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceUpdateManager.getInstance().removeUpdateCallBack(updateCallBack);
        // onDestroy runs on the main thread, so these posted hides run at once.
        hideWaitDialog();
        hideAlertDialog();
    }

    private DeviceUpdateManager.UpdateCallBack updateCallBack;
    private ProgressDialog waitDialog;
    private AlertDialog mAlertDialog;

    public void showWaitDialog(final String title, final String msg) {
        showWaitDialog(title, msg, false);
    }

    /**
     * A request is dropped while a wait dialog is already shown or the activity is finishing. The
     * cancel listener clears the field so a later call can show a new one.
     */
    public void showWaitDialog(final String title, final String msg, final boolean canCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == waitDialog && !isFinishing()) {
                    waitDialog = ProgressDialog.show(JDBaseActivity.this, title, msg, false, canCancel, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            waitDialog = null;
                        }
                    });
                }
            }
        });
    }

    public void hideWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is cleared only when the dialog is showing; a dialog that is not
                // showing stays referenced and blocks new ones.
                if (null != waitDialog && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }
        });
    }

    public void showToast(final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JDBaseActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showAlertDialog(final String title, final String msg, final String btText, final DialogInterface.OnClickListener clickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second alert requested while one is open is dropped, not queued.
                if (null == mAlertDialog && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(JDBaseActivity.this);
                    builder.setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton(btText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (null != clickListener) {
                                        clickListener.onClick(dialogInterface, i);
                                    }
                                    // Runs after the caller's listener so the field is cleared and
                                    // the next alert can appear.
                                    hideAlertDialog();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    // Back or outside-touch cancel skips the button path, so the
                                    // field is cleared here instead.
                                    mAlertDialog = null;
                                }
                            });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            }
        });
    }

    public void hideAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mAlertDialog && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            }
        });
    }

    public void onCloseClick(View view) {
        // Closes the activity; the View parameter is not used.
        finish();
    }
}
