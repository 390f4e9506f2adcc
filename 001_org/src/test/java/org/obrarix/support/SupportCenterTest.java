/*
 * Drives SupportCenter through the running test server with stub clients. Each test issues alerts
 * or kicks and then checks which clients receive message 161 or 18, and counts rows in
 * moderation_supportlog. Other tests check that room chat lands in moderation_chatlogs and that
 * expired bans come back only when asked for. Every client a test opens is added to clients and
 * closed after that test. enter waits for the server-side room user and then an idle round trip,
 * so later expects do not catch messages left over from entering.
 */
package org.obrarix.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.sessions.Session;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** Alerts, kicks, the support log, the chatlog and expired bans. */
class SupportCenterTest
{
	private final List<StubClient> clients = new ArrayList<>();
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients)
			c.close();
	}
	
	private static SupportCenter sc()
	{
		return ObraRix.getInstance().getSupportCenter();
	}
	
	/**
	 * Counts the supportlog rows of one type for one target; the tests expect exactly 1, so each
	 * test uses fresh users and rooms as targets.
	 */
	private static int log(String type, int targetId) throws Exception
	{
		return TestServer.queryInt("SELECT COUNT(*) FROM moderation_supportlog WHERE type=? AND target_id=?", type, targetId);
	}
	
	/** A balance round trip: the server is done writing to this client, so no send races ours. */
	private static StubClient idle(StubClient c) throws Exception
	{
		c.send(8);
		c.expect(6);
		return c;
	}
	
	private StubClient enter(String username, int roomId) throws Exception
	{
		StubClient c = TestServer.login(username);
		clients.add(c);
		c.send(391, roomId, "");
		c.send(59);
		c.send(126);
		// Tries up to 100 times at 50 ms each, about 5 s, because the room user appears on the
		// server only after the sends return; the assert below fails the test if it never shows
		// up.
		for (int i = 0; i < 100 && (session(username).getRoomUser() == null); i++)
			Thread.sleep(50);
		assertNotNull(session(username).getRoomUser(), username + " entered");
		return idle(c);
	}
	
	private static Session session(String username)
	{
		return ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
	}
	
	@Test
	void userAlertReachesUserAndIsLogged() throws Exception
	{
		StubClient c = idle(TestServer.login("sc_alerted"));
		clients.add(c);
		int id = session("sc_alerted").getUser().id;
		sc().issueUserAlert(7, id, "Behave", "test");
		assertEquals("Behave", c.expect(161).readStr());
		assertEquals(1, log("useralert", id));
		
		// An offline user gets nothing, but the kick is still logged.
		int offline = TestServer.addUser("sc_offline");
		sc().issueUserKick(7, offline, "Out", "test");
		assertEquals(1, log("userkick", offline));
	}
	
	@Test
	void roomAlertAndKickSpareTheIssuer() throws Exception
	{
		int ownerId = TestServer.addUser("sc_owner");
		int roomId = TestServer.sql("INSERT INTO rooms (owner_id, name, model_name) VALUES (?, 'sc', 'model_a')", ownerId);
		StubClient owner = enter("sc_owner", roomId), guest = enter("sc_guest", roomId);
		
		// The alert reaches everyone in the room, the owner who issued it included; only the kick
		// below spares the issuer.
		sc().issueRoomAlert(ownerId, roomId, "Hello room", null);
		assertEquals("Hello room", owner.expect(161).readStr());
		assertEquals("Hello room", guest.expect(161).readStr());
		
		sc().issueRoomKick(ownerId, roomId, "Room closed", null);
		// The guest gets 18 and then the 161 text. The owner gets no 18 within 300 ms and keeps
		// its room user, while the guest's room user becomes null.
		guest.expect(18);
		assertEquals("Room closed", guest.expect(161).readStr());
		assertFalse(owner.receives(18, 300));
		assertNotNull(session("sc_owner").getRoomUser());
		assertEquals(null, session("sc_guest").getRoomUser());
		// A room kick is logged under the room id as target, not under a user id.
		assertEquals(1, log("roomkick", roomId));
	}
	
	@Test
	void chatIsWrittenToTheChatlog() throws Exception
	{
		int roomId = TestServer.sql("INSERT INTO rooms (owner_id, name, model_name) VALUES (?, 'chat', 'model_a')", TestServer.addUser("sc_chatter"));
		StubClient c = enter("sc_chatter", roomId);
		c.send(52, "hello log");
		// awaitInt polls for up to 5 s because the chatlog row may be written after the chat
		// message is handled.
		assertEquals(1, TestServer.awaitInt(1, "SELECT COUNT(*) FROM moderation_chatlogs WHERE room_id=? AND type='talk' AND text='hello log'", roomId));
	}
	
	@Test
	void expiredBansCountOnlyWhenAsked() throws Exception
	{
		int id = TestServer.addUser("sc_exbanned");
		// NOW() - INTERVAL 1 DAY puts the expiry a day in the past. With false the ban is left
		// out; with true it is the first result.
		TestServer.sql("INSERT INTO moderation_bans (user_id, message, expires) VALUES (?, 'old', NOW() - INTERVAL 1 DAY)", id);
		assertEquals(0, sc().getBansForUserId(id, false).size());
		assertEquals("old", sc().getBansForUserId(id, true).get(0).message);
	}
}
