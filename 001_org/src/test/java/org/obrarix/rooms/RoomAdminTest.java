/*
 * Drives the running test server through stub clients to check guest-room jobs that need users
 * inside: saving settings, rating, events, recent and friends' rooms, and leaving. Each test makes
 * its users and rooms through NavigatorTest's helpers and enters with enter. It then sends
 * requests by message id and checks the replies the other clients receive and the rows left in the
 * database. A username's connection is cached in clients, so a second enter reuses it, and close
 * shuts them all after each test.
 */
package org.obrarix.rooms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.rooms.NavigatorTest.list;
import static org.obrarix.rooms.NavigatorTest.lists;
import static org.obrarix.rooms.NavigatorTest.room;
import static org.obrarix.rooms.NavigatorTest.user;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.sessions.Session;
import org.obrarix.testutil.TestServer;
import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

import stubclient.StubClient;

/** Guest-room jobs that need users in the room: settings, rating, events, recent rooms, leaving. */
class RoomAdminTest
{
	private final Map<String, StubClient> clients = new HashMap<>();
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients.values())
			c.close();
	}
	
	private static Session session(String username)
	{
		return ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
	}
	
	/** Logs in (once) and enters the room; drops the messages of the entry. */
	private StubClient enter(String username, int roomId) throws Exception
	{
		StubClient c = clients.get(username);
		if (c == null)
			clients.put(username, c = TestServer.login(username));
		c.send(391, roomId, "");
		c.send(59);
		c.send(126);
		// Polls up to 100 times at 50 ms, about 5 seconds, until the user stands in this very
		// room; checking the id matters when the same client moves on from another room and
		// already has a room user.
		for (int i = 0; i < 100 && (session(username).getRoomUser() == null || session(username).getRoomInstance().getInfo().id != roomId); i++)
			Thread.sleep(50);
		assertNotNull(session(username).getRoomUser(), username + " entered");
		// Drops the entry's messages so later expect calls see only replies to the test's own
		// requests.
		c.drain(300);
		return c;
	}
	
	/** SaveRoomData (401): the strings and ints, then the four fixed bools as raw bytes. */
	private static void saveRoomData(StubClient c, int roomId, String name, int maxUsers, String tag) throws Exception
	{
		// The body is the 401 header as two Base64Encoding chars, then the room id, then each
		// argument: an Integer through WireEncoding, a String as a two-char length of its UTF-8
		// bytes followed by those bytes.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(Base64Encoding.encodeInt(401, 2));
		body.writeBytes(WireEncoding.encodeInt(roomId));
		for (Object arg : new Object[] { name, "desc", 1, "", maxUsers, 1, 1, tag })
		{
			if (arg instanceof Integer i)
				body.writeBytes(WireEncoding.encodeInt(i));
			else
			{
				byte[] s = ((String) arg).getBytes(StandardCharsets.UTF_8);
				body.writeBytes(Base64Encoding.encodeInt(s.length, 2));
				body.writeBytes(s);
			}
		}
		body.writeBytes("AHHA".getBytes(StandardCharsets.US_ASCII));
		// The frame is '@', the body length as two Base64Encoding chars, then the body, sent raw
		// so the bytes go out exactly as built.
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write('@');
		frame.writeBytes(Base64Encoding.encodeInt(body.size(), 2));
		frame.writeBytes(body.toByteArray());
		c.sendRaw(frame.toByteArray());
	}
	
	@Test
	void saveRoomDataOwnerOnlyAndRefusedValues() throws Exception
	{
		String owner = user(), guest = user();
		int roomId = room(owner, "before", "");
		StubClient o = enter(owner, roomId), g = enter(guest, roomId);
		// Neither the guest's save nor the owner's save with 30 users and tag "x" may send 467 to
		// the owner or change the stored name.
		saveRoomData(g, roomId, "by guest", 20, "x");
		saveRoomData(o, roomId, "refused", 30, "x");
		assertFalse(o.receives(467, 500));
		assertEquals("before", TestServer.queryString("SELECT name FROM rooms WHERE id=?", roomId));
		
		// The owner's save with 20 users and "newtag" is accepted: the owner gets 467 and the
		// guest 456, each with the room id.
		saveRoomData(o, roomId, "after", 20, "newtag");
		assertEquals(roomId, o.expect(467).readInt());
		assertEquals(roomId, g.expect(456).readInt());
		assertEquals("after|1|20|newtag|1|0|0|1", TestServer.queryString(
			"SELECT CONCAT_WS('|', name, state, users_max, tags, allow_pets, allow_pets_eat, allow_walkthrough, hide_walls) FROM rooms WHERE id=?", roomId));
	}
	
	@Test
	void rateOnceAndRatingShowsInLists() throws Exception
	{
		String owner = user(), guest = user();
		int roomId = room(owner, "rate me", "");
		StubClient o = enter(owner, roomId), g = enter(guest, roomId);
		// The guest's first rating is answered with 345 carrying 1; the repeat and the owner's own
		// rating get no reply and leave the stored rating at 1.
		g.send(261, 1);
		assertEquals(1, g.expect(345).readInt());
		g.send(261, 1);
		o.send(261, 1);
		assertFalse(g.receives(345, 300) || o.receives(345, 300));
		assertEquals(1, TestServer.queryInt("SELECT rating FROM rooms WHERE id=?", roomId));
		assertEquals(1, list(o, 434).get(0).rating());
	}
	
	@Test
	void eventStartEditStopOwnerOnly() throws Exception
	{
		String owner = user(), guest = user();
		int roomId = room(owner, "party room", "");
		StubClient o = enter(owner, roomId), g = enter(guest, roomId);
		// 367 answers false to the guest and true to the owner.
		g.send(345);
		assertFalse(g.expect(367).readBool());
		o.send(345);
		assertTrue(o.expect(367).readBool());
		
		// The guest's start is dropped, so the guest's first 370 comes from the owner: an
		// unchecked string, the owner's name, the room id as a string, category 2 and the event
		// name.
		g.send(346, 2, "guest party", "", 0);
		o.send(346, 2, "party", "all welcome", 1, "fun");
		StubClient.Message ev = g.expect(370);
		ev.readStr();
		assertEquals(owner, ev.readStr());
		assertEquals(String.valueOf(roomId), ev.readStr());
		assertEquals(2, ev.readInt());
		assertEquals("party", ev.readStr());
		List<NavigatorTest.Entry> events = list(g, 439, "2");
		assertTrue(events.stream().anyMatch(e -> e.id() == roomId && e.event()));
		assertFalse(lists(list(g, 439, "3"), roomId));
		
		o.send(348, 2, "bigger party", "", 0);
		ev = g.expect(370);
		ev.readStr(); ev.readStr(); ev.readStr(); ev.readInt();
		assertEquals("bigger party", ev.readStr());
		
		// Stopping by the guest sends nothing; the owner's stop sends 370 starting with "-1", and
		// the room leaves list "0".
		g.send(347);
		assertFalse(g.receives(370, 300));
		o.send(347);
		assertEquals("-1", g.expect(370).readStr());
		assertFalse(lists(list(g, 439, "0"), roomId));
	}
	
	@Test
	void recentRoomsAndRoomsWithFriends() throws Exception
	{
		String u = user(), buddy = user(), owner = user();
		int first = room(owner, "first", ""), second = room(owner, "second", "");
		TestServer.sql("INSERT INTO user_imbuddies (user_id, user2_id, accepted) SELECT u.id, b.id, 1 FROM users u, users b WHERE u.username=? AND b.username=?", u, buddy);
		StubClient c = enter(u, first);
		// The same client moves from first to second, so list 436 gives second before first.
		enter(u, second);
		List<NavigatorTest.Entry> recent = list(c, 436);
		assertEquals(List.of(second, first), recent.stream().map(NavigatorTest.Entry::id).toList());
		
		// With u in second, only first, where buddy is, appears in list 433.
		enter(buddy, first);
		assertEquals(List.of(first), list(c, 433).stream().map(NavigatorTest.Entry::id).toList());
	}
	
	@Test
	void hotelViewAndDeleteLeaveTheRoom() throws Exception
	{
		String owner = user(), guest = user();
		int roomId = room(owner, "leave me", "");
		StubClient o = enter(owner, roomId), g = enter(guest, roomId);
		// 53 sends the guest 18 and clears the session's room user.
		g.send(53);
		g.expect(18);
		assertNull(session(guest).getRoomUser());
		
		enter(guest, roomId);
		// The owner's 23 for the room also sends the guest 18, and the session keeps no room
		// instance at all.
		o.send(23, roomId);
		g.expect(18);
		assertNull(session(guest).getRoomInstance());
	}
}
