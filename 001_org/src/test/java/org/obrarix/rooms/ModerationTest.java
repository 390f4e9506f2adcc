/*
 * Checks room moderation through several clients in one guest room: setUp makes a new owner, guest
 * and other user plus the owner's room, and enter logs a user in and waits until the server's
 * session has a RoomUser. Server-side state is read directly from the session manager, and
 * database rows are awaited because the server saves them later. Each test pairs an allowed action
 * with one that must be ignored.
 */
package org.obrarix.rooms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** Rights, kick, ban, ignore and respect in a guest room, each with its refusal branch. */
class ModerationTest
{
	/**
	 * Shared by all tests in the class, so every setUp call gets a new name prefix.
	 */
	private static int seq;
	/**
	 * Holds every client that enter() opens; close() shuts them after each test.
	 */
	private final List<StubClient> clients = new ArrayList<>();
	private String owner, guest, other;
	private int roomId, guestId, otherId;
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients)
			c.close();
	}
	
	/** A fresh room of a fresh owner, with two more fresh users. */
	private void setUp() throws Exception
	{
		// For example, "mt1_", giving "mt1_owner", "mt1_guest" and "mt1_other".
		String p = "mt" + (++seq) + "_";
		owner = p + "owner";
		guest = p + "guest";
		other = p + "other";
		roomId = TestServer.sql("INSERT INTO rooms (owner_id, name, model_name) VALUES (?, 'mod', 'model_a')", TestServer.addUser(owner));
		guestId = TestServer.addUser(guest);
		otherId = TestServer.addUser(other);
	}
	
	private static RoomUser roomUser(String username)
	{
		// Null when no session exists for the name; otherwise whatever room user the session
		// holds, which tests read to see whether a user is still in the room.
		Session s = ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
		return s == null ? null : s.getRoomUser();
	}
	
	/** Logs in and enters the room; waits until the server has placed the avatar. */
	private StubClient enter(String username) throws Exception
	{
		StubClient c = TestServer.login(username);
		clients.add(c);
		// The three requests go out without waiting for replies. The loop then polls the server
		// for up to 5 seconds (100 × 50 ms).
		c.send(391, roomId, "");
		c.send(59);
		c.send(126);
		for (int i = 0; i < 100 && roomUser(username) == null; i++)
			Thread.sleep(50);
		assertNotNull(roomUser(username), username + " entered");
		return c;
	}
	
	/** Rights rows of the room, awaited (the server saves through a queue). */
	private int rights(int expected) throws Exception
	{
		return TestServer.awaitInt(expected, "SELECT COUNT(*) FROM room_rights WHERE room_id=?", roomId);
	}
	
	private int bans(int expected) throws Exception
	{
		// Only bans whose expiry is later than now are counted.
		return TestServer.awaitInt(expected, "SELECT COUNT(*) FROM room_userbans WHERE room_id=? AND expires>?", roomId, System.currentTimeMillis());
	}
	
	@Test
	void ownerGivesAndTakesRights() throws Exception
	{
		setUp();
		StubClient o = enter(owner), g = enter(guest);
		// Giving rights sends 42 to the guest and 510 to the owner with room id, user id and name,
		// and sets the RoomUser flag.
		o.send(96, guestId);
		g.expect(42);
		StubClient.Message added = o.expect(510);
		assertEquals(roomId, added.readInt());
		assertEquals(guestId, added.readInt());
		assertEquals(guest, added.readStr());
		assertTrue(roomUser(guest).hasRoomRights);
		assertEquals(1, rights(1));
		
		// Taking rights sends one count, 1, then the id; the guest gets 43 and the owner 511.
		o.send(97, 1, guestId);
		g.expect(43);
		o.expect(511);
		assertFalse(roomUser(guest).hasRoomRights);
		assertEquals(0, rights(0));
	}
	
	@Test
	void takeAllRightsClearsEveryHolder() throws Exception
	{
		setUp();
		// The rows are inserted before anyone enters, so both users start with rights. One request
		// then sends 43 to each holder and one 511 per holder to the owner.
		TestServer.sql("INSERT INTO room_rights (room_id, user_id) VALUES (?, ?), (?, ?)", roomId, guestId, roomId, otherId);
		StubClient o = enter(owner), g = enter(guest), x = enter(other);
		o.send(155);
		g.expect(43);
		x.expect(43);
		o.expect(511);
		o.expect(511);
		assertEquals(0, rights(0));
	}
	
	@Test
	void nonOwnerCannotGiveRightsOrBan() throws Exception
	{
		setUp();
		enter(owner);
		StubClient g = enter(guest), x = enter(other);
		// The guest has no rights, so neither request may reach other, add a row or remove other
		// from the room.
		g.send(96, otherId);
		g.send(320, otherId);
		assertFalse(x.receives(42, 500));
		assertFalse(x.receives(18, 100));
		assertEquals(0, rights(0));
		assertEquals(0, bans(0));
		assertNotNull(roomUser(other));
	}
	
	@Test
	void rightsHolderKicksButPlainUserCannot() throws Exception
	{
		setUp();
		StubClient o = enter(owner), g = enter(guest), x = enter(other);
		// A user without rights can't kick. Once the guest has rights, the same kick removes
		// other, who receives 18.
		x.send(95, guestId);
		assertFalse(g.receives(18, 500));
		assertNotNull(roomUser(guest));
		
		o.send(96, guestId);
		g.expect(42);
		g.send(95, otherId);
		x.expect(18);
		assertNull(roomUser(other));
	}
	
	@Test
	void bannedUserIsKickedAndCannotReenter() throws Exception
	{
		setUp();
		StubClient o = enter(owner), g = enter(guest);
		// A ban kicks the guest with 18 and adds a row that has not expired. A new entry attempt
		// is answered by 224 with 4 and doesn't place the guest.
		o.send(320, guestId);
		g.expect(18);
		assertNull(roomUser(guest));
		assertEquals(1, bans(1));
		
		g.send(391, roomId, "");
		assertEquals(4, g.expect(224).readInt());
		assertNull(roomUser(guest));
	}
	
	@Test
	void ignoredSpeakerIsNotHeard() throws Exception
	{
		setUp();
		StubClient o = enter(owner), g = enter(guest), x = enter(other);
		// Ignoring by name answers 419 with 1. Other's chat then reaches the owner as 24 but not
		// the guest; unignoring answers 3 and chat arrives again.
		g.send(319, other);
		assertEquals(1, g.expect(419).readInt());
		x.send(52, "hello");
		o.expect(24);
		assertFalse(g.receives(24, 500));
		
		g.send(322, other);
		assertEquals(3, g.expect(419).readInt());
		x.send(52, "again");
		g.expect(24);
	}
	
	@Test
	void respectSpendsDailyPointsRefilledOncePerDay() throws Exception
	{
		setUp();
		// With 0 points and a last login one day ago, the login inside enter refills both counts
		// to 3.
		TestServer.sql("UPDATE users SET daily_respect_points=0, daily_petrespect_points=0 WHERE username=?", owner);
		TestServer.sql("INSERT INTO user_accesslog (user_id, ip, login) SELECT id, '127.0.0.1', NOW() - INTERVAL 1 DAY FROM users WHERE username=?", owner);
		StubClient o = enter(owner), g = enter(guest);
		assertEquals("3|3", TestServer.queryString("SELECT CONCAT_WS('|', daily_respect_points, daily_petrespect_points) FROM users WHERE username=?", owner), "first login today");
		// Giving respect sends 440 with the guest's id and new total 1 to both users, and the
		// owner's daily points go from 3 to 2.
		o.send(371, guestId);
		StubClient.Message m = g.expect(440);
		assertEquals(guestId, m.readInt());
		assertEquals(1, m.readInt());
		o.expect(440);
		assertEquals(1, TestServer.awaitInt(1, "SELECT respect FROM users WHERE id=?", guestId));
		assertEquals(2, TestServer.awaitInt(2, "SELECT daily_respect_points FROM users WHERE username=?", owner));
		
		// Logging in again the same day gives no new points; with none left nothing changes.
		o.close();
		// Points are zeroed after the day's first login, so a second login leaves them at 0 and
		// the respect total stays 1.
		TestServer.sql("UPDATE users SET daily_respect_points=0 WHERE username=?", owner);
		o = enter(owner);
		o.send(371, guestId);
		assertFalse(g.receives(440, 500));
		assertEquals(1, TestServer.queryInt("SELECT respect FROM users WHERE id=?", guestId));
	}
}
