/* Part of the backend server replacement: the app's paths for groups (miqun/*). */
package server;

public final class GroupApi {

    public static void register(Server s) {
    }
}
