package org.obrarix.users;

import org.obrarix.ObraRix;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public class UserManager {
    
    public User getUserById(int id, boolean checkSession) {
        
        if(checkSession) {
            
            Session sess = ObraRix.getInstance().getSessionMgr().getSessionByUserId(id);
            if(sess != null) return sess.getUser();
            
        }
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT * FROM users WHERE id=" + id);
        User user = db.row() ? User.parse(db) : null;
        db.release();
        return user;
        
    }
    
    public User getUserByUsername(String username, boolean checkSession) {
        
        if(checkSession) {
            
            Session sess = ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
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
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT * FROM users WHERE " +
                "auth_ticket='" + SQLHelper.escape(authTicket) + "'");
        User user = db.row() ? User.parse(db) : null;
        db.release();
        return user;
        
    }

    public int getUserId(String username) {
        DatabaseResult db = ObraRix.getInstance().getDb().query("SELECT id FROM users WHERE username = '" + SQLHelper.escape(username) + "'");
        int id = (db.row()) ? db.getInt("id") : 0;
        db.release();
        return id;
    }
}
