/* Part of the plain stand-in for the app's backend server (the real one can't be had): one path's handler; returns the answer's data or throws Fail. */
package server;

public interface Handler {
    Object handle(Request req) throws Exception;
}
