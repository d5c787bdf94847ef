/* Replacement of the chat service client's exception (the client library can't be had): a failed call to the chat server. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
