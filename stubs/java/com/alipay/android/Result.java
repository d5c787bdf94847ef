/* A plain stand-in for the payment service's result parser: reads resultStatus out of "resultStatus={...};memo={...};result={...}". */
package com.alipay.android;

public class Result {

    public String resultStatus;

    public Result(String raw) {
        String key = "resultStatus={";
        int start = raw.indexOf(key);
        if (start >= 0) {
            start += key.length();
            int end = raw.indexOf('}', start);
            if (end >= 0)
                resultStatus = raw.substring(start, end);
        }
    }
}
