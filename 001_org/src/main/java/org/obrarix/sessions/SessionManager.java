/*
 * Creates sessions with increasing ids, registers authenticated ones and ends them, keeping the
 * maps in step with each session's own start and end hooks. endSession removes a session from the
 * id map first and then calls its onEnd. For authenticated users, onEnd in turn calls
 * removeAuthedSession. A new login for a user who is already logged in ends the older session
 * before taking its place.
 */
package org.obrarix.sessions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.net.NetConnection;
import org.obrarix.users.User;

/**
 * Tracks sessions by id, plus authenticated ones by user id and by lowercased username. All of
 * these maps are changed under lock; lookups need none.
 */
public class SessionManager 
{
	private long sessionCounter;
	
	private Object lock = new Object();
	
	private Map <Long, Session> sessions;
	
	private Map <Integer, Session> sessionsByUserId;
	private Map <String, Session> sessionsByUsername;
	
	public SessionManager(int expected)
	{		
		sessions = new ConcurrentHashMap <Long, Session> (expected);
		sessionsByUserId = new ConcurrentHashMap <Integer, Session> (expected);
		sessionsByUsername = new ConcurrentHashMap <String, Session> (expected);
		
		ObraRix.getInstance().getLogger().info("SessionMgr", String.format("Optimized for %d concurrent sessions.", expected));
	}
	
	public void onShutdown()
	{
		synchronized (lock)
		{
			if (sessions.size() > 0)
			{
				ObraRix.getInstance().getLogger().info("SessionMgr", "Ending all sessions...");
				
				// Each onEnd may call removeAuthedSession, which takes the same lock again; Java
				// monitors are reentrant, so this does not block.
				for (Session session : sessions.values())
					session.onEnd();
				
				sessions.clear();
				ObraRix.getInstance().getLogger().info("SessionMgr", "All sessions ended.");
			}
		}
	}
	
	public void startSession(NetConnection conn)
	{
		// Ids start at 1 because the counter is incremented before use.
		Session session = new Session(++sessionCounter, conn);
		conn.setHandler(session);
		
		synchronized (lock)
		{
			sessions.put(session.id, session);
		}
		
		ObraRix.getInstance().getLogger().info("SessionMgr", String.format("Session #%d joined from %s.", session.id, session.getConnection().getIpAddress()));
	}

	public void endSession(long sessionId, String reason)
	{
		Session session;
		
		synchronized (lock)
		{
			// Removing under the lock and checking for null means onEnd runs at most once per id
			// through this method, even if both the network and the server end the same session.
			session = sessions.remove(sessionId);
		}
		
		if (session != null)
		{
			session.onEnd();
			ObraRix.getInstance().getLogger().info("SessionMgr", String.format("Session #%d ended. (reason: %s)", sessionId, reason));
		}
	}

	public void addAuthedSession(Session session)
	{
		User user = session.getUser();
		
		synchronized (lock)
		{
			Session concurrent = sessionsByUserId.get(user.id);
			
			// endSession is entered while this thread holds the lock. The old session's onEnd
			// removes its user entries, which still point to it, and the new session is put in
			// place afterwards.
			if (concurrent != null)
				endSession(concurrent.id, "concurrent user login");
			
			sessionsByUserId.put(user.id, session);
			// Usernames are lowercased here and in getSessionByUsername, so Alice and alice find
			// the same session.
			sessionsByUsername.put(user.username.toLowerCase(), session);
		}
		
		int accessLogId = ObraRix.getInstance().getAccessCtrl().logUserLogin(user.id, session.getConnection().getIpAddress());
		session.setAccessLogId(accessLogId);
		
		ObraRix.getInstance().getLogger().info("SessionMgr", String.format("User #%d (%s, role: %s) logged in on session #%d.", user.id, user.username, user.role.name, session.id));
	}
	
	public void removeAuthedSession(Session session)
	{
		User user = session.getUser();
		
		synchronized (lock)
		{
			// The entries are removed only while they still hold this session, so a late removal
			// leaves a newer login of the same user in place.
			if (sessionsByUserId.remove(user.id, session))
				sessionsByUsername.remove(user.username.toLowerCase());
		}
		
		ObraRix.getInstance().getAccessCtrl().logUserLogout(session.getAccessLogId());
		
		ObraRix.getInstance().getLogger().info("SessionMgr", String.format("User #%d (%s) logged out.", user.id, user.username));
	}
	
	public Session getSession(long sessionId)
	{
		return sessions.get(sessionId);
	}
	
	public Session getSessionByUserId(int userId)
	{
		return sessionsByUserId.get(userId);
	}
	
	public Session getSessionByUsername(String username)
	{
		return sessionsByUsername.get(username.toLowerCase());
	}
	
	public void sendNotifToAll(String text)
	{
		sendNotifToAll(text, null);
	}
	
	public void sendNotifToAll(String text, String url)
	{
		synchronized (lock)
		{
			// Only authenticated sessions are notified, because this iterates the user-id map.
			for (Session session : sessionsByUserId.values())
				session.sendNotif(text, url);
		}
	}
	
	public int sessions()
	{
		return sessions.size();
	}
	
	public int authedSessions()
	{
		return sessionsByUserId.size();
	}
}
