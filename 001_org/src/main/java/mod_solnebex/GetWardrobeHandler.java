/*
 * Loads the user's saved outfits from user_wardrobe, ordered by slot, and sends them in message
 * 267. The result rows go into two lists, and the result is released before the reply is built.
 */
package mod_solnebex;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

/**
 * Sends the saved outfits (267): enabled flag, count, then slot, figure and gender each.
 */
public class GetWardrobeHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        List<Integer> slots = new ArrayList<Integer>();
        // looks holds two strings per row, the figure and then the gender, so row i's figure is at
        // 2*i and its gender at 2*i+1.
        List<String> looks = new ArrayList<String>();
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT slot,figure,gender FROM user_wardrobe WHERE user_id=? ORDER BY slot", session.getUser().id);
        while (result.row()) {
            slots.add(result.getInt("slot"));
            looks.add(result.getString("figure"));
            looks.add(result.getString("gender"));
        }
        result.release();

        response.init(267);
        // The enabled flag is always true; with no saved outfits the count is 0 and no entries
        // follow.
        response.appendBool(true);
        response.appendInt(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            response.appendInt(slots.get(i));
            response.appendStr(looks.get(2 * i));
            response.appendStr(looks.get(2 * i + 1));
        }
        session.send(response);
    }
}
