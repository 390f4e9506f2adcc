/*
 * Holds one user's badges in two maps: badge name to slot, and each positive slot back to its
 * badge name. reload rebuilds both from user_badges. equip and clearEquipped change them in memory
 * only, and save writes every badge's slot back in one batch. Callers set the requiresSave flag
 * through requireSave, and save clears it; save itself never checks the flag.
 */
package mod_solvevex;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseConnection;
import org.obrarix.storage.DatabaseResult;

/**
 * Represents a collection of badges. Acts as a cache and means to persist changes to the database.
 */
public final class BadgeInventory
{

private int userId;
/**
 * Slot 0 means the badge is owned but not equipped.
 */
private Map<String, Byte> badges;
private Map<Byte, String> equipped;
private boolean requiresSave;

public BadgeInventory(int userId)
{
    this.userId = userId;
    badges = new HashMap<>(3);
    equipped = new HashMap<>(3);
    requiresSave = false;
}

public final void clear()
{
    badges.clear();
    equipped.clear();
}

public void reload()
{
    clear();
    
    DatabaseResult result = ObraRix.getInstance().getDb().
            query(new StringBuilder("SELECT badge,slot FROM user_badges WHERE user_id=")
                                            .append(userId).toString());
    
    while (result.row()) {
        badges.put(result.getString("badge"), result.getByte("slot"));
    }
    
    result.release();
    
    // Only positive slots enter equipped; if two badges share a slot, only one of them remains
    // there.
    for (Map.Entry<String, Byte> badge : badges.entrySet()) {
        if (badge.getValue() > 0)
            equipped.put(badge.getValue(), badge.getKey()); // slot and badge
    }
}

public void clearEquipped()
{
    for (Map.Entry<String, Byte> badge : badges.entrySet()) {
        // Entry setValue writes through to the badges map, so every owned badge is kept with slot
        // 0.
        badge.setValue((byte) 0); // 0 = not set
    }
    
    equipped.clear();
}

public void equip(byte slot, String badge)
{
    // Badges not already owned are ignored, so equip cannot add new badges.
    if (badges.containsKey(badge)) {
        badges.put(badge, slot);
        equipped.put(slot, badge);
    }
}

public void requireSave()
{
    requiresSave = true;
}

public final boolean requiresSave()
{
    return requiresSave;
}

public void save()
{
    DatabaseConnection conn = ObraRix.getInstance().getDb().getConnMgr().getConnection();
    
    // Without a connection nothing is written and requiresSave stays as it was.
    if (conn == null)
        return;
    
    try (PreparedStatement query = conn.getInnerConnection().
                prepareStatement(new StringBuilder("UPDATE user_badges SET slot=? WHERE user_id=")
                                         .append(userId).append(" AND badge=?")
                                         .toString())) {
        
        // Batch the slot updates for all badges into one execution.
        for (Map.Entry<String, Byte> badge : badges.entrySet()) {
            // Parameter 1 is the slot and 2 the badge name; unequipped badges are written too,
            // with slot 0.
            query.setByte(1, badge.getValue());
            query.setString(2, badge.getKey());
            query.addBatch();
        }
        
        query.executeBatch();
    }
    catch (SQLException ex) {
        ObraRix.getInstance().getLogger().error("User", "Error saving badges.", ex);
    }
    
    // Runs after the try block even when an SQLException was caught and logged, so the flag is
    // cleared on a failed write as well.
    ObraRix.getInstance().getDb().getConnMgr().releaseConnection(conn);
    requiresSave = false;
}

public final Map<String, Byte> getBadges()
{
    // Returns the live map, so caller changes alter this inventory directly.
    return badges;
}

public final Map<Byte, String> getEquipped()
{
    return equipped;
}

}
