/*
 * Checks login by ticket over stub connections: session parameters before login, a successful
 * login with its ON_LOGIN listeners and access-log rows, and the branches that refuse or end a
 * session. connect starts the test server and opens a client, kept in clients so close shuts it
 * after each test.
 */
package org.obrarix.sessions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.modules.ModuleEventListener;
import org.obrarix.modules.ModuleResource;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** SessionParams, login by ticket and login's refusal branches. */
class LoginTest
{
	private final List<StubClient> clients = new ArrayList<>();
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients)
			c.close();
	}
	
	private StubClient connect() throws Exception
	{
		TestServer.start();
		StubClient c = new StubClient("127.0.0.1", TestServer.port);
		clients.add(c);
		return c;
	}
	
	@Test
	void sessionParamsBeforeLogin() throws Exception
	{
		StubClient c = connect();
		c.send(206);
		// Answered before any login; 257 begins with 7.
		StubClient.Message m = c.expect(257);
		assertEquals(7, m.readInt());
	}
	
	@Test
	void ticketLogsInAndAccessLogGetsLogout() throws Exception
	{
		int id = TestServer.addUser("li_ok");
		TestServer.sql("INSERT INTO user_achievements (user_id, achievement_id, level) VALUES (?, 4, 2)", id);
		List<Object> fired = new ArrayList<>();
		ModuleEventListener hook = (source, args) -> fired.add(source);
		// A listener that removes itself must not keep the next one from running.
		ModuleResource.addEventListener(Session.ON_LOGIN, new ModuleEventListener() {
			public void handle(ModuleResource source, Object args) { ModuleResource.removeEventListener(Session.ON_LOGIN, this); }
		});
		ModuleResource.addEventListener(Session.ON_LOGIN, hook);
		try
		{
			StubClient c = connect();
			c.send(415, "ticket-li_ok");
			// 2 lists two rights, "default" and "fuse_login", then 3 follows.
			StubClient.Message rights = c.expect(2);
			assertEquals(2, rights.readInt());
			assertEquals("default", rights.readStr());
			assertEquals("fuse_login", rights.readStr());
			c.expect(3);
			
			Session s = ObraRix.getInstance().getSessionMgr().getSessionByUserId(id);
			// hook's source is the new Session, and the inserted achievement loads as level 2 for
			// id 4.
			assertSame(s, fired.get(0));
			assertEquals(2, s.getUser().achievements.get(4));
			// An open access-log row exists while logged in; closing the client fills its logout.
			assertEquals(1, TestServer.queryInt("SELECT COUNT(*) FROM user_accesslog WHERE user_id=? AND logout IS NULL", id));
			
			c.close();
			assertEquals(1, TestServer.awaitInt(1, "SELECT COUNT(*) FROM user_accesslog WHERE user_id=? AND logout IS NOT NULL", id));
		}
		finally
		{
			// Keeps the listener from staying registered for later tests.
			ModuleResource.removeEventListener(Session.ON_LOGIN, hook);
		}
	}
	
	@Test
	void unknownTicketEndsSession() throws Exception
	{
		StubClient c = connect();
		c.send(415, "no-such-ticket");
		assertTrue(c.closedByServer(StubClient.TIMEOUT));
	}
	
	@Test
	void bannedUserGetsBanMessage() throws Exception
	{
		int id = TestServer.addUser("li_banned");
		TestServer.sql("INSERT INTO moderation_bans (user_id, message) VALUES (?, 'Go away')", id);
		StubClient c = connect();
		c.send(415, "ticket-li_banned");
		// The ban row's message comes in 35, and no 3 follows.
		assertEquals("Go away", c.expect(35).readStr());
		assertFalse(c.receives(3, 300));
	}
	
	@Test
	void roleWithoutLoginRightEndsSession() throws Exception
	{
		int id = TestServer.addUser("li_norole");
		// INSERT IGNORE keeps a rerun from failing on the existing role; reloadUserRoles lets the
		// server see it before the user is moved to it.
		TestServer.sql("INSERT IGNORE INTO roles (id, name, level) VALUES (90, 'nologin', 1)");
		ObraRix.getInstance().getAccessCtrl().reloadUserRoles();
		TestServer.sql("UPDATE users SET role_id=90 WHERE id=?", id);
		StubClient c = connect();
		c.send(415, "ticket-li_norole");
		assertTrue(c.closedByServer(StubClient.TIMEOUT));
		// A refused login writes no access-log row.
		assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM user_accesslog WHERE user_id=?", id));
	}
	
	@Test
	void secondLoginEndsFirstSession() throws Exception
	{
		int id = TestServer.addUser("li_twice");
		StubClient first = TestServer.login("li_twice");
		clients.add(first);
		Session old = TestServer.session("li_twice");
		StubClient second = TestServer.login("li_twice");
		clients.add(second);
		// A second login as the same user closes the first connection.
		assertTrue(first.closedByServer(StubClient.TIMEOUT));
		// The first session's removal may come late; it must leave the second login in place.
		ObraRix.getInstance().getSessionMgr().removeAuthedSession(old);
		
		// The second session still answers 8 with 6 and stays open, and only the first session's
		// access-log row gets a logout.
		second.send(8);
		assertEquals("100.0", second.expect(6).readStr());
		assertFalse(ObraRix.getInstance().getSessionMgr().getSessionByUserId(id).getConnection().closed());
		assertEquals(1, TestServer.awaitInt(1, "SELECT COUNT(*) FROM user_accesslog WHERE user_id=? AND logout IS NOT NULL", id));
	}
}
