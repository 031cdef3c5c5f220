// Stand-in for the Alipay payment library's PayTask (com.alipay.sdk.app.PayTask). There is no Alipay
// here: pay() always answers as a payment the user did not make (resultStatus 6001, cancelled).
// Nothing makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={payment cancelled: no Alipay on this device};result={}";
    }

    public String getVersion() {
        return "stand-in (no Alipay)";
    }
}
