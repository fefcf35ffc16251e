// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service: pay() answers unpaid
// (resultStatus 6001, cancelled) unless a test's own call to setNextPayPaid(true) makes the next answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean nextPayPaid;

    public PayTask(Activity activity) {
    }

    public static void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    public boolean checkAccountIfExist() {
        return true;
    }

    public String pay(String orderInfo) {
        if (nextPayPaid) {
            nextPayPaid = false;
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
