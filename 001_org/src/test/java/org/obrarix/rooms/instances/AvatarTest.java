/*
 * Checks what an avatar does inside a guest room, through stub clients against the running test
 * server and, where messages cannot show it, by reading the server's RoomUser and RoomInstance
 * objects. Most tests start from twoInRoom, which fills the shared fields with an owner and a
 * guest in one room and their queues drained. Connections come from RoomEntryTest's static
 * helpers, so close delegates to that class to shut them.
 */
package org.obrarix.rooms.instances;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.rooms.instances.RoomEntryTest.enter;
import static org.obrarix.rooms.instances.RoomEntryTest.login;
import static org.obrarix.rooms.instances.RoomEntryTest.name;
import static org.obrarix.rooms.instances.RoomEntryTest.room;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.items.impl.InteractableItem;
import org.obrarix.sessions.Session;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The avatar in a room: walking, gestures, chat, the guide bot, item timeouts. */
class AvatarTest
{
	private String owner, guest;
	private int roomId;
	private StubClient o, g;
	
	@AfterEach
	void close() throws Exception
	{
		new RoomEntryTest().close();
	}
	
	private void twoInRoom() throws Exception
	{
		owner = name("owner");
		guest = name("guest");
		roomId = room(TestServer.addUser(owner), 0, "", 25);
		o = enter(login(owner), roomId);
		g = enter(login(guest), roomId);
		// The owner waits for the 28 that announces the guest, then both drain so each test starts
		// with empty queues.
		o.expect(28);
		o.drain(300);
		g.drain(10);
	}
	
	private static RoomUser unit(String username)
	{
		return ObraRix.getInstance().getSessionMgr().getSessionByUsername(username).getRoomUser();
	}
	
	@Test
	void walksAroundFurnitureTileByTileAndSits() throws Exception
	{
		String walker = name("walker");
		roomId = room(TestServer.addUser(walker), 0, "", 25);
		TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, x, y) VALUES (1, ?, 2, 2, 3)", roomId);
		TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, x, y, rotation) VALUES (1, ?, 1, 4, 3, 4)", roomId);
		StubClient c = enter(login(walker), roomId);
		c.drain(300);
		
		c.send(75, 4, 3);
		int steps = 0;
		String update = "";
		// Reads updates until one carries "sit"; none may put the walker on 2,3, and each with
		// "/mv " counts as a step, so at least four shows one tile a pulse.
		while (!update.contains("sit"))
		{
			update = c.expect(34).toString();
			assertFalse(update.contains("mv 2,3,"), "walks around the lamp: " + update);
			if (update.contains("/mv "))
				steps++;
		}
		assertTrue(steps >= 4, "one tile a pulse, steps: " + steps);
		assertTrue(update.contains("/sit 1.0//"), update);
		RoomUser user = unit(walker);
		// The walker ends at x 4 with the rotation 4 of the item placed at 4,3.
		assertEquals(4, user.x);
		assertEquals(4, user.rotation);
		
		// 0,0 gets no update within a second.
		c.send(75, 0, 0);
		assertFalse(c.receives(34, 1000), "no path into the wall");
	}
	
	@Test
	void looksWavesDancesAndTypes() throws Exception
	{
		twoInRoom();
		int vid = unit(owner).virtualId;
		// Looking at 5,3 sends the guest 34 with one entry for the owner's virtual id and turns
		// the owner to rotation 2.
		o.send(79, 5, 3);
		StubClient.Message update = g.expect(34);
		assertEquals(1, update.readInt());
		assertEquals(vid, update.readInt());
		assertEquals(2, unit(owner).rotation);
		o.send(94);
		assertEquals(vid, g.expect(481).readInt());
		o.send(93, 2);
		StubClient.Message dance = g.expect(480);
		assertEquals(vid, dance.readInt());
		assertEquals(2, dance.readInt());
		o.send(317);
		g.expect(361);
		o.send(318);
		StubClient.Message typing = g.expect(361);
		assertEquals(vid, typing.readInt());
		assertFalse(typing.readBool());
		g.send(113);
		g.expect(161);
	}
	
	@Test
	void chatSkipsThoseWhoIgnoreTheSpeaker() throws Exception
	{
		twoInRoom();
		StubClient third = enter(login(name("third")), roomId);
		// The ignore is set on the guest's server-side user object directly, with no message.
		ObraRix.getInstance().getSessionMgr().getSessionByUsername(guest).getUser().ignoredUserIds.add(unit(owner).getUser().id);
		
		o.send(52, "hello all");
		StubClient.Message chat = third.expect(24);
		assertEquals(unit(owner).virtualId, chat.readInt());
		assertEquals("hello all", chat.readStr());
		o.send(55, "HEY");
		third.expect(26);
		// The second wait is short because the first has already waited 500 ms.
		assertFalse(g.receives(24, 500) || g.receives(26, 10), "ignored");
	}
	
	@Test
	void guideBotEntersAndOnlyRightsHoldersKickIt() throws Exception
	{
		twoInRoom();
		g.send(440);
		// The owner receives 28 with one entry: id -1, name "Guide", two unchecked strings, then
		// the bot's virtual id.
		StubClient.Message users = o.expect(28);
		assertEquals(1, users.readInt());
		assertEquals(-1, users.readInt());
		assertEquals("Guide", users.readStr());
		users.readStr();
		users.readStr();
		int bot = users.readInt();
		assertEquals(bot, g.expect(24).readInt());
		
		// The guest's 441 is ignored; the owner's removes the bot, sends 29 with its id and leaves
		// the two users.
		g.send(441, bot);
		assertFalse(o.receives(29, 500));
		o.send(441, bot);
		assertEquals(bot, g.expect(29).readInt());
		assertEquals(2, ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false).getRoomUsers().size());
	}
	
	static class TimerItem extends InteractableItem
	{
		/**
		 * Incremented by onTimeout on the thread that runs it and read by the test's thread, hence
		 * volatile.
		 */
		volatile int fired;
		
		public void onTrigger(Session session, int newState)
		{
		}
		
		protected void onTimeout()
		{
			fired++;
		}
	}
	
	@Test
	void itemTimeoutEndsThroughThePulse() throws Exception
	{
		twoInRoom();
		RoomInstance room = ObraRix.getInstance().getRoomMgr().getRoomInstance(roomId, false);
		TimerItem item = new TimerItem();
		item.definition = new ItemDefinition();
		item.definition.behaviour = "";
		item.x = 3;
		item.y = 3;
		item.rotation = 2;
		// With rotation 2 the tile in front of 3,3 is 4,3 and the one behind is 2,3.
		room.placeWallItem(item, ":w=1,1 l=0,0 r");
		assertSame(room, item.room);
		g.expect(83);
		assertEquals(new RoomTile(4, 3), item.getTileInFront());
		assertEquals(new RoomTile(2, 3), item.getTileBehind());
		
		item.setUser(unit(guest));
		item.setTimeout(2);
		// Waits up to 50 times 100 ms for the first timeout, then a further second to show it
		// fires just once.
		for (int i = 0; i < 50 && item.fired == 0; i++)
			Thread.sleep(100);
		Thread.sleep(1000);
		assertEquals(1, item.fired);
		
		// Once the guest leaves, the item is no longer in use.
		g.send(53);
		assertNotNull(o.expect(29));
		assertFalse(item.inUse(), "the user left");
	}
}
