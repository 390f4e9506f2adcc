/*
 * Finds users by id, username or auth ticket, returning null when no row matches. With
 * checkSession set, the id and username lookups first return the User held by an open session, and
 * only otherwise load a new User through User.parse. Each query result is released once it has
 * been read.
 */
package org.obrarix.users;

import org.obrarix.ObraRix;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public class UserManager {
    
    public User getUserById(int id, boolean checkSession) {
        
        if(checkSession) {
            
            Session sess = ObraRix.getInstance().getSessionMgr().getSessionByUserId(id);
            // An online user's session object is returned, not a second copy read from the
            // database.
            if(sess != null) return sess.getUser();
            
        }
        // Reached when checkSession is false or no session exists for this id.
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT * FROM users WHERE id=" + id);
        User user = db.row() ? User.parse(db) : null;
        db.release();
        return user;
        
    }
    
    public User getUserByUsername(String username, boolean checkSession) {
        
        if(checkSession) {
            
            Session sess = ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
            // Same session shortcut as getUserById, keyed by username.
            if(sess != null) return sess.getUser();
            
        }
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT * FROM users WHERE " +
                "username='" + SQLHelper.escape(username) + "'");
        User user = db.row() ? User.parse(db) : null;
        db.release();
        return user;
        
    }
    
    public User getUserByAuthTicket(String authTicket) {
        
        // An empty ticket would match a user whose ticket was cleared.
        if(authTicket == null || authTicket.isEmpty()) return null;
        // The daily respect points refill at the user's first login of a day (none logged today).
        ObraRix.getInstance().getDb().executePrepared(false, "UPDATE users u SET daily_respect_points=DEFAULT(daily_respect_points),daily_petrespect_points=DEFAULT(daily_petrespect_points) " +
                "WHERE auth_ticket=? AND NOT EXISTS (SELECT 1 FROM user_accesslog a WHERE a.user_id=u.id AND a.login>=CURDATE())", authTicket);
        // Runs after the update so that any refreshed daily points appear in the parsed User; the
        // ticket lookup never consults sessions.
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT * FROM users WHERE " +
                "auth_ticket='" + SQLHelper.escape(authTicket) + "'");
        User user = db.row() ? User.parse(db) : null;
        db.release();
        return user;
        
    }

    public int getUserId(String username) {
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT id FROM users WHERE username = '" + SQLHelper.escape(username) + "'");
        // 0 stands for no user with that name.
        int id = (db.row()) ? db.getInt("id") : 0;
        db.release();
        return id;
    }
}
