/* Part of the backend server replacement: the app's paths for accounts, profiles, settings, blacklist, options, areas, reports, feedback (user/*, block/*, system/*, report/*, feedback/*). */
package server;

public final class AccountApi {

    public static void register(Server s) {
    }
}
