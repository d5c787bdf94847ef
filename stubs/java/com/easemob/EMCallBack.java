/* Replacement of the chat service client's callback (the client library can't be had): result of an asynchronous call. */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
