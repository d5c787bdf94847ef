/* A plain stand-in for the payment service: every payment comes back unpaid (cancelled), unless a test's own answerPaid(true) says otherwise. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Only a test calls this. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /**
     * Returns at once; Alipay's pay() waits on its payment page.
     */
    public String pay(String orderInfo) {
        if (paid)
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
