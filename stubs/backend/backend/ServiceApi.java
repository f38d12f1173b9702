/*
 * Part of the replacement of the app's backend API: the errands and home services (couriers and their orders, home services and their details).
 */
package backend;

final class ServiceApi {

    private ServiceApi() {
    }

    static void register(Backend b) {
    }
}
