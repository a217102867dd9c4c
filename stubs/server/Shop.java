/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): shopping browsing: home, take-out, supermarket, nearby shops, goods, hot sellers, favourites.
 */

import java.util.List;
import java.util.Map;

class Shop extends StandInServer {
    static void register() {
    }
}
