/*
 * Part of the replacement of the app's backend API: the SHOP and Service controllers (shop and service
 * categories, shops, goods, home services).
 */
package backend;

import static backend.Backend.ok;

final class ShopApi {

    private ShopApi() {
    }

    static void register(Backend b) {
        b.route("SHOP/GetShopTypeList", r -> ok(r.store.table("shopTypes")));
        b.route("Service/GetServiceTypeList", r -> ok(r.store.table("serviceTypes")));
    }
}
