/* Part of the backend server replacement: the app's paths for mood records and sisters meet-ups (diandi/*, jiemeiyue/*). */
package server;

public final class RecordApi {

    public static void register(Server s) {
    }
}
