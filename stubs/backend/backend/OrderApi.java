/*
 * Part of the replacement of the app's backend API: the Order controller (shop, home-service and second-hand
 * swap orders: add, list, detail, cancel, delete, finish, confirm, pay, express types, comments, returns and
 * after-sale), and Index/GetReasonList.
 */
package backend;

final class OrderApi {

    private OrderApi() {
    }

    static void register(Backend b) {
    }
}
