/*
 * Holds one user's account row in memory and writes chosen groups of its fields back to the users
 * table by id. parse builds a User from the current row of a query result. The save methods each
 * write only their own columns, so a change to a field reaches the database only through the
 * method that covers it. reloadCreditsAndPixels reads those two columns back into the same object.
 */
package org.obrarix.users;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.obrarix.ObraRix;
import org.obrarix.access.UserRole;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public class User {
    
    public int                      id;
    public String                   username;
    public String                   realName;
    public UserRole                 role;
    public String                   figure;
    /**
     * After parse this is always 'F' or 'M'.
     */
    public char                     gender;
    public String                   motto;
    public int                      credits;
    public int                      pixels;
    public int                      homeRoomId;
    public int                      respect;
    public int                      dailyRespectPoints;
    public int                      dailyPetRespectPoints;
    /**
     * parse leaves this null.
     */
    public Map<Integer, Integer>    achievements;
    /**
     * Starts empty; none of the save methods here write it.
     */
    public Set<Integer>             ignoredUserIds = new HashSet<Integer>();
    
    /**
     * The two strings go through SQLHelper.escape; gender and id are numbers or single characters
     * placed directly into the statement.
     */
    public void saveAppearance() {
        
        ObraRix.getInstance().getDb().execute("UPDATE users SET " +
                "figure='" + SQLHelper.escape(this.figure) + "'," +
                "gender='" + this.gender + "'," +
                "motto='" + SQLHelper.escape(this.motto) + "' WHERE id=" + this.id);
        
    }
    
    /**
     * Sets the stored columns to the in-memory values rather than adding a difference, so any
     * change made in the database since loading is overwritten.
     */
    public void saveCreditsAndPixels() {
        
        ObraRix.getInstance().getDb().execute("UPDATE users SET " +
                "credits=" + this.credits + "," +
                "pixels=" + this.pixels + " WHERE id=" + this.id);
        
    }
    
    public void reloadCreditsAndPixels() {
        
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT credits,pixels FROM users WHERE " +
                "id=" + id);
        // With no matching row, credits and pixels keep their old values; release still runs.
        if(db.row()) {
            credits = db.getInt("credits");
            pixels = db.getInt("pixels");
        }
        db.release();
        
    }
    
    /**
     * Covers the home room, respect and both daily point counters in one statement.
     */
    public void saveMisc() {
        
        ObraRix.getInstance().getDb().execute("UPDATE users SET " +
                "homeroom_id=" + this.homeRoomId + "," +
                "respect=" + this.respect + "," +
                "daily_respect_points=" + this.dailyRespectPoints + "," +
                "daily_petrespect_points=" + this.dailyPetRespectPoints + " WHERE id=" + this.id);
        
    }
    
    /**
     * The caller must already have moved to a row with row() and still owns the result, so this
     * neither advances nor releases it.
     */
    public static User parse(DatabaseResult db) {
        
        User user = new User();
        user.id = db.getInt("id");
        user.username = db.getString("username");
        user.realName = db.getString("realname");
        user.role = ObraRix.getInstance().getAccessCtrl().getUserRole(db.getInt("role_id"));
        user.figure = db.getString("figure");
        // The match is case-sensitive, so "F" gives 'F' while "f", "M" or any other text gives
        // 'M'.
        user.gender = db.getString("gender").equals("F") ? 'F' : 'M';
        user.motto = db.getString("motto");
        user.credits = db.getInt("credits");
        user.pixels = db.getInt("pixels");
        user.homeRoomId = db.getInt("homeroom_id");
        user.respect = db.getInt("respect");
        user.dailyRespectPoints = db.getInt("daily_respect_points");
        user.dailyPetRespectPoints = db.getInt("daily_petrespect_points");
        return user;
        
    }
    
}
