package mod_solvevex;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Pairs of slot (1 to 5) and badge code replace the equipped badges; the room (or the user
 * outside a room) gets UserBadges (228).
 */
public final class UpdateBadgesHandler implements SessionMessageHandler
{

@Override
public void handle(Session session, ClientMessage request, ServerMessage response)
{
    BadgeInventory badges = session.get("badges");
    
    if (badges == null)
        return;
    
    badges.clearEquipped();
    
    // Reads past the end give an empty code, so missing pairs are skipped.
    for (int i = 0; i < 5; i++) {
        int slot = request.readInt();
        String badge = request.readStr();
        
        if (slot >= 1 && slot <= 5 && badge.length() > 0)
            badges.equip((byte) slot, badge);
    }
    
    badges.requireSave();
    
    response.init(EServerMessage.UserBadges);
    response.appendInt(session.getUser().id);
    GetBadgesHandler.appendEquipped(badges, response);
    
    if (session.inRoom())
        session.getRoomInstance().broadcast(response);
    else
        session.send(response);
}

}
