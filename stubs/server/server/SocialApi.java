/* Part of the backend server replacement: the app's paths for following and fans (collection/*). */
package server;

public final class SocialApi {

    public static void register(Server s) {
    }
}
