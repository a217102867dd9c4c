/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): cart, order confirmation, group buying, points mall and the shop, group-buy and points order lists.
 */

import java.util.List;
import java.util.Map;

class Orders extends StandInServer {
    static void register() {
    }
}
