/*
 * Caches achievement definitions from the achievements table in one static map keyed by id and
 * records each user's achievement levels in user_achievements. Lookups return nothing until reload
 * has filled the cache. unlockAchievementForUser reads that cache and replaces the user's stored
 * row. It credits the level's pixels and, when the user has a live session, updates that session's
 * in-memory levels and sends an achievement notification followed by a pixels-added notice.
 */
package mod_achievements;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLDatabase;
import org.obrarix.users.User;

/**
 * Achievement management functions (goals/status items)
 */
public class AchievementManager
{

// Static utility class, not meant to be instantiated.
private AchievementManager()
{

}

/**
 * Shared by every static method here and filled only by reload.
 */
private static Map<Integer, Achievement>    achievements = new HashMap<>();

public static void reload()
{
    // Holding the map's monitor keeps two concurrent reload calls from interleaving their clear
    // and put steps.
    synchronized (achievements) {
        achievements.clear();
        
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM achievements");
        
        // Each row becomes one Achievement; if two rows share an id, the later row replaces the
        // earlier one.
        while (result.row()) {
            Achievement ach = Achievement.parse(result);
            achievements.put(ach.id, ach);
        }
        
        result.release();
        ObraRix.getInstance().getLogger().info("AchievementMgr",
                                                 String.format("Reloaded %d achievements.", achievements()));
    }
}

public static Achievement getAchievement(int achievementId)
{
    return achievements.get(achievementId);
}

public static Collection<Achievement> getAllAchievements()
{
    // This is the map's live values view, so a later reload changes what a caller holding it sees.
    return achievements.values();
}

/**
 * Result maps achievement id to stored level and is empty when the user has no rows.
 */
public static Map<Integer, Integer> getAchievementsForUser(int userId)
{
    Map<Integer, Integer> achs = new HashMap<>();
    
    DatabaseResult result = ObraRix.getInstance().getDb().
                            query(new StringBuilder("SELECT achievement_id,level FROM user_achievements WHERE user_id=").
                                                        append(userId).toString());
    
    while (result.row()) {
        achs.put(result.getInt("achievement_id"), result.getInt("level"));
    }
    
    result.release();
    
    return achs;
}

public static void unlockAchievementForUser(int userId, int achievementId)
{
    // Defaults to level 1.
    unlockAchievementForUser(userId, achievementId, 1);
}

public static void unlockAchievementForUser(int userId, int achievementId, int level)
{
    User user = ObraRix.getInstance().getUserMgr().getUserById(userId, true);
    Achievement ach = getAchievement(achievementId);
    
    // If the user or achievement can't be found, nothing is written and no message is sent.
    if (user == null || ach == null)
        return;
    
    // Clamps to the top level, e.g. with maxLevel 3 a requested level 5 becomes 3; the pixels and
    // badges below use the clamped value.
    if (level > ach.maxLevel)
        level = ach.maxLevel;
    
    int pixels = ach.getPixels(level);
    SQLDatabase db = ObraRix.getInstance().getDb();
    
    // Delete old level
    db.execute(new StringBuilder("DELETE FROM user_achievements WHERE user_id=")
                                    .append(userId).append(" AND achievement_id=").append(achievementId).toString());
    
    // Insert new level
    db.execute(new StringBuilder("INSERT INTO user_achievements(user_id,achievement_id,level) VALUES (")
                                    .append(userId).append(",").append(achievementId).append(",").append(level)
                                    .append(")").toString());
    // Add pixels
    user.pixels += pixels;
    user.saveCreditsAndPixels(); // Save pixels
    
    // A session is found only for an online user; offline users get the database and pixel changes
    // without any notification.
    Session session = ObraRix.getInstance().getSessionMgr().getSessionByUserId(userId);
    
    if (session != null) {
        session.getUser().achievements.put(achievementId, level);
        
        ServerMessage msg = new ServerMessage(EServerMessage.AchievementNotification);
        msg.appendInt(achievementId);
        msg.appendInt(level);
        msg.appendStr(ach.getBadge(level));
        
        // The last string is the previous level's badge, e.g. level 3 sends the level 2 badge,
        // while level 1 has none and sends an empty string.
        if (level == 1)
            msg.appendStr(""); // No old badge
        else
            msg.appendStr(ach.getBadge(level - 1));
        
        session.send(msg);
        session.sendPixelsAddedNotif(pixels);
    }
}

/**
 * Counts cached definitions, as used in reload's log line.
 */
public static int achievements()
{
    return achievements.size();
}

}
