/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the personal centre (personal_center/) but its order lists.
 */

import java.util.List;
import java.util.Map;

class Own extends StandInServer {
    static void register() {
    }
}
