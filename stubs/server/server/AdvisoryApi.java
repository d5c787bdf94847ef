/* Part of the backend server replacement: the app's paths for counselling, prices, orders, bank accounts (zhensuo/*). */
package server;

public final class AdvisoryApi {

    public static void register(Server s) {
    }
}
