/* Part of the backend server replacement: the app's paths for circles and topics (miquan/*). */
package server;

public final class CircleApi {

    public static void register(Server s) {
    }
}
