// Stand-in for the payment-password dialog library (com.lzj.pass.dialog): a six-digit entry that
// hands what was typed to onPassFinish once the sixth digit is in, and a close button (onPayClose).
package com.lzj.pass.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PayPassView extends LinearLayout {

    public interface OnPayClickListener {
        void onPassFinish(String passContent);

        void onPayClose();

        /**
         * Nothing in this stub calls onPayForget, unlike the library's view, whose
         * forgotten-password link calls it, so a listener's onPayForget never runs here.
         */
        void onPayForget();
    }

    private OnPayClickListener listener;

    public PayPassView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        EditText pass = new EditText(context);
        pass.setHint("Enter the 6-digit code");
        pass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6 && listener != null) {
                    listener.onPassFinish(s.toString());
                }
            }
        });
        addView(pass);
        Button close = new Button(context);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayClose();
                }
            }
        });
        addView(close);
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }
}
