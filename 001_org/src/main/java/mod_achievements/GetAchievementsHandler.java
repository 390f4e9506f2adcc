/*
 * Builds the Achievements reply for the session's user and sends it back on the same session: a
 * leading int, then one entry per achievement from AchievementManager, with its level looked up in
 * the user's achievements map by achievement id.
 */
package mod_achievements;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Achievements (436): per achievement its id, the user's level (0 = none yet) and that level's
 * badge code (empty at level 0).
 */
public final class GetAchievementsHandler implements SessionMessageHandler
{

@Override
public void handle(Session session, ClientMessage request, ServerMessage response)
{
    response.init(EServerMessage.Achievements);
    response.appendInt(AchievementManager.achievements());
    
    for (Achievement ach : AchievementManager.getAllAchievements()) {
        // A null level means the user has none; at level 2 a badge "ACH_X" is sent as "ACH_X2".
        Integer level = session.getUser().achievements.get(ach.id);
        
        response.appendInt(ach.id);
        response.appendInt(level != null ? level : 0);
        response.appendStr(level != null ? ach.getBadge(level) : "");
    }
    
    session.send(response);
}

}
