/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the neighbours' feed, posts, comments and forums (neighbor/).
 */

import java.util.List;
import java.util.Map;

class Neighbor extends StandInServer {
    static void register() {
    }
}
