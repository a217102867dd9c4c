/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the service tab (service/).
 */

import java.util.List;
import java.util.Map;

class Service extends StandInServer {
    static void register() {
    }
}
