// Stand-in for the payment-password dialog library (com.lzj.pass.dialog), not on a reachable
// registry: a dialog, shown as it is made, that holds a PayPassView.
package com.lzj.pass.dialog;

import android.app.Dialog;
import android.content.Context;

public class PayPassDialog extends Dialog {

    private final PayPassView payView;

    public PayPassDialog(Context context) {
        super(context);
        payView = new PayPassView(context);
        setContentView(payView);
        show();
    }

    public PayPassView getPayViewPass() {
        return payView;
    }
}
