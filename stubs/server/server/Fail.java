/* Part of the plain stand-in for the app's backend server (the real one can't be had): a failure answer, {"code":0,"msg":<message>}. */
package server;

public class Fail extends RuntimeException {
    public Fail(String msg) {
        super(msg);
    }
}
