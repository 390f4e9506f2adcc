/*
 * Reads a slot, a figure and a gender and writes them to user_wardrobe for the session's user; no
 * reply is sent.
 */
package mod_solnebex;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.FigureValidator;

/**
 * Saves an outfit in a slot (1 to 10): slot, figure, gender. A refused figure is not saved.
 */
public class SaveWardrobeHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int slot = request.readInt();
        String figure = request.readStr();
        // Any gender other than exactly "F" is stored as "M".
        String gender = request.readStr().equals("F") ? "F" : "M";
        // A slot outside 1 to 10, or a figure that FigureValidator rejects, ends the request
        // silently.
        if (slot < 1 || slot > 10 || !FigureValidator.figureIsValid(figure))
            return;

        // REPLACE INTO swaps any row that clashes on a unique key for the new one.
        ObraRix.getInstance().getDb().executePrepared(false, "REPLACE INTO user_wardrobe(user_id,slot,figure,gender) VALUES (?,?,?,?)",
                session.getUser().id, slot, figure, gender);
    }
}
