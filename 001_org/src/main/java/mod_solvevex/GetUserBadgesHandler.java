/*
 * Reads a user id and first looks for the inventory already loaded in that user's live session.
 * Otherwise it builds and reloads a fresh BadgeInventory for the id. The reply carries the id and
 * the equipped slots only, not the owned badges.
 */
package mod_solvevex;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * UserBadges (228) of another user: from that user's session when online, else from the database.
 */
public final class GetUserBadgesHandler implements SessionMessageHandler
{

@Override
public void handle(Session session, ClientMessage request, ServerMessage response)
{
    int userId = request.readInt();
    Session other = ObraRix.getInstance().getSessionMgr().getSessionByUserId(userId);
    // An online session with no "badges" entry also falls through to the load below.
    BadgeInventory badges = (other != null) ? other.get("badges") : null;
    
    if (badges == null) {
        // This fresh inventory is not stored anywhere; it only serves this one reply.
        badges = new BadgeInventory(userId);
        badges.reload();
    }
    
    response.init(EServerMessage.UserBadges);
    response.appendInt(userId);
    GetBadgesHandler.appendEquipped(badges, response);
    session.send(response);
}

}
