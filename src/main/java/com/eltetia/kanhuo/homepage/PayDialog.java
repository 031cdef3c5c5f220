/*
 * Shows the membership-required layout in a title-less dialog; its button starts
 * KSYCoreWebViewActivity with a payment URL and then closes the dialog.
 */
package com.eltetia.kanhuo.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.activitys.KSYCoreWebViewActivity;
import com.eltetia.kanhuo.common.MyApplication;

/**
 * Says that membership is needed; its button opens the payment page.
 */
public class PayDialog extends Dialog {

    public PayDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_dialog_pay);
        Button pay = (Button) findViewById(R.id.pay_open);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KSYCoreWebViewActivity.class);
                // The URL is the app-wide base from MyApplication plus the /alipay/?vl=1 path,
                // passed in the "posturl" extra.
                intent.putExtra("posturl", MyApplication.getInstance().getUrl() + "/alipay/?vl=1");
                getContext().startActivity(intent);
                // Dismissed after the start call, so the dialog does not stay behind the payment
                // screen.
                dismiss();
            }
        });
    }
}
