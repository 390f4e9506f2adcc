/*
 * Checks room entry end to end against the running test server: loading a guest room with its
 * items, entering a public room, each refusal, the doorbell, and that concurrent loads share one
 * instance. The static helpers name, room, login and enter also serve AvatarTest, and clients
 * gathers every connection login opens, so close shuts them after each test, whichever class
 * opened them.
 */
package org.obrarix.rooms.instances;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.rooms.RoomManager;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** Entering guest and public rooms, the entry refusals and the doorbell. */
class RoomEntryTest
{
	/**
	 * Makes each name unique: "re", the count, then the base.
	 */
	private static int seq;
	static final List<StubClient> clients = new ArrayList<>();
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients)
			c.close();
		clients.clear();
	}
	
	static String name(String base)
	{
		return "re" + (++seq) + base;
	}
	
	/** A model_a room; ownerId 0 makes it public. */
	static int room(int ownerId, int state, String password, int usersMax) throws Exception
	{
		// The value TestServer.sql returns is used as the room id throughout.
		return TestServer.sql("INSERT INTO rooms (owner_id, name, model_name, state, password, users_max) VALUES (?, 'r', 'model_a', ?, ?, ?)",
			ownerId, state, password, usersMax);
	}
	
	static StubClient login(String username) throws Exception
	{
		StubClient c = TestServer.login(username);
		clients.add(c);
		return c;
	}
	
	/** Opens the room and enters it; the entry's Users (28) has been received. */
	static StubClient enter(StubClient c, int roomId) throws Exception
	{
		// 391 opens the room, answered with 69; 126 then enters it, answered with 28.
		c.send(391, roomId, "");
		c.expect(69);
		c.send(126);
		c.expect(28);
		return c;
	}
	
	@Test
	void entersGuestRoomWithItemsThenItUnloads() throws Exception
	{
		String owner = name("owner");
		int roomId = room(TestServer.addUser(owner), 0, "", 25);
		TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, x, y) VALUES (1, ?, 2, 3, 3)", roomId);
		TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, wall_pos) VALUES (1, ?, 3, ':w=1,1 l=2,2 r')", roomId);
		
		StubClient c = login(owner);
		c.send(391, roomId, "");
		assertEquals("model_a", c.expect(69).readStr());
		c.send(390);
		assertTrue(c.expect(31).toString().contains("x0000000[13]00000000[13]"));
		c.expect(470);
		c.send(126);
		assertTrue(c.expect(28).toString().contains(owner));
		assertEquals(1, c.expect(32).readInt());
		assertEquals(1, c.expect(45).readInt());
		assertTrue(c.expect(34).toString().contains("//"));
		c.expect(42);
		c.expect(47);
		// awaitInt polls for the count rather than reading it once.
		assertEquals(1, TestServer.awaitInt(1, "SELECT users_now FROM rooms WHERE id=?", roomId));
		c.send(215);
		StubClient.Message index = c.expect(295);
		// Each of the count entries is a sprite then its id; Java evaluates the arguments left to
		// right, so readStr runs before readInt.
		int definitions = index.readInt();
		assertEquals(TestServer.queryInt("SELECT COUNT(*) FROM item_definitions"), definitions);
		for (int i = 0; i < definitions; i++)
			assertEquals(index.readStr(), TestServer.queryString("SELECT sprite FROM item_definitions WHERE id=?", index.readInt()));
		c.send(182);
		// With no module rows the 258 reply starts with 0; after rows are inserted and
		// reloadConfig runs it carries the image and the link.
		assertEquals(0, c.expect(258).readInt());
		TestServer.sql("INSERT INTO system_moduleconfig (module, `key`, `value`) VALUES ('mod_pritarex', 'image', 'ad.png'), ('mod_pritarex', 'link', 'http://ad.example/')");
		ObraRix.getInstance().getModMgr().getModule("mod_pritarex").reloadConfig();
		c.send(182);
		StubClient.Message ad = c.expect(258);
		assertEquals(List.of("ad.png", "http://ad.example/"), List.of(ad.readStr(), ad.readStr()));
		c.send(346, 2, "party", "", 0);
		c.expect(370);
		assertEquals(1, TestServer.awaitInt(1, "SELECT COUNT(*) FROM room_events WHERE room_id=?", roomId));
		
		// Leaving drops users_now to 0; the instance is then polled up to 150 times 100 ms until
		// it unloads, and its event row goes too.
		c.send(53);
		assertEquals(0, TestServer.awaitInt(0, "SELECT users_now FROM rooms WHERE id=?", roomId));
		for (int i = 0; i < 150 && ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false) != null; i++)
			Thread.sleep(100);
		assertNull(ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false), "unloaded once empty");
		assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM room_events WHERE room_id=?", roomId), "its event ended");
	}
	
	@Test
	void entersPublicRoom() throws Exception
	{
		int roomId = room(0, 0, "", 25);
		StubClient c = login(name("pub"));
		// Public rooms are opened with 2 instead of 391.
		c.send(2, roomId);
		c.expect(69);
		c.send(126);
		c.expect(28);
		assertFalse(c.receives(42, 300), "no rights in a public room");
	}
	
	@Test
	void refusesFullPasswordBannedAndUnansweredDoorbell() throws Exception
	{
		int ownerId = TestServer.addUser(name("owner"));
		String guest = name("guest");
		int guestId = TestServer.addUser(guest);
		StubClient c = login(guest);
		
		// usersMax 0 makes the room full, refused with 224 carrying 1.
		c.send(391, room(ownerId, 0, "", 0), "");
		assertEquals(1, c.expect(224).readInt());
		
		int locked = room(ownerId, 3, "secret", 25);
		// A wrong password gets 33 with -100002; "SECRET" is let in, so the check must ignore
		// case.
		c.send(391, locked, "wrong");
		assertEquals(-100002, c.expect(33).readInt());
		c.send(391, locked, "SECRET");
		c.expect(69);
		
		int banned = room(ownerId, 0, "", 25);
		// The ban lasts a minute; waiting for its row makes sure the entry sees it, and the
		// refusal is 224 with 4.
		ObraRix.getInstance().getRoomMgr().addRoomBan(banned, guestId, System.currentTimeMillis() + 60000);
		TestServer.awaitInt(1, "SELECT COUNT(*) FROM room_userbans WHERE room_id=?", banned);
		c.send(391, banned, "");
		assertEquals(4, c.expect(224).readInt());
		
		// State 1 rings the doorbell; with no one inside to answer, the guest gets 131.
		c.send(391, room(ownerId, 1, "", 25), "");
		c.expect(131);
	}
	
	@Test
	void doorbellIsAnsweredByRightsHolders() throws Exception
	{
		String owner = name("owner"), guest = name("guest"), other = name("other"), friend = name("friend");
		int roomId = room(TestServer.addUser(owner), 1, "", 25);
		TestServer.sql("INSERT INTO room_rights (room_id, user_id) VALUES (?, ?)", roomId, TestServer.addUser(friend));
		StubClient o = enter(login(owner), roomId);
		enter(login(friend), roomId);
		
		StubClient g = login(guest);
		g.send(391, roomId, "");
		g.expect(91);
		assertEquals(guest, o.expect(91).readStr());
		
		// A user without rights cannot answer (he rings himself first and is let in).
		StubClient x = login(other);
		// other is let in by the owner's 98 with true, answered by 41, then enters with 59 and
		// 126; his own 98 for the guest is ignored.
		x.send(391, roomId, "");
		o.expect(91);
		o.send(98, other, true);
		x.expect(41);
		x.send(59);
		x.expect(69);
		x.send(126);
		x.expect(28);
		x.send(98, guest, true);
		assertFalse(g.receives(41, 500));
		
		// Refusing with false sends 131; a second ring accepted with true sends 41 and the guest
		// enters.
		o.send(98, guest, false);
		g.expect(131);
		g.send(391, roomId, "");
		o.expect(91);
		o.send(98, guest, true);
		g.expect(41);
		enter(g, roomId);
	}
	
	@Test
	void twoUsersLoadingOneRoomShareItsInstance() throws Exception
	{
		TestServer.start();
		int roomId = room(0, 0, "", 25);
		RoomManager mgr = ObraRix.getInstance().getRoomMgr();
		RoomInstance[] loaded = new RoomInstance[2];
		// Both threads ask for the room with true at once; join makes loaded[1] visible here, and
		// both must hold the same instance.
		Thread other = new Thread(() -> loaded[1] = mgr.getRoomInstance(roomId, true));
		other.start();
		loaded[0] = mgr.getRoomInstance(roomId, true);
		other.join();
		assertSame(loaded[0], loaded[1]);
		mgr.unloadRoomInstance(roomId);
	}
}
