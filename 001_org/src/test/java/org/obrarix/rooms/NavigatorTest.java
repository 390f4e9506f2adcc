/*
 * Checks the navigator lists and room jobs that need no user inside a room. Each test creates its
 * own users, rooms and categories in the database, reloads the navigator when it added categories
 * or frontpage rows, logs in one client and decodes the replies field by field. entry() and list()
 * share one reader for the room entry format, so every list reply is parsed the same way.
 */
package org.obrarix.rooms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The navigator lists and the guest-room jobs that need no user in a room. */
class NavigatorTest
{
	/**
	 * The fields of one room entry that the tests compare; the rest are read and dropped.
	 */
	record Entry(int id, boolean event, String name, String owner, int category, int rating, List<String> tags, String icon) {}
	
	private static int seq;
	
	/**
	 * Reads one entry in reply order. The skipped fields must still be read so the next entry
	 * starts at the right place.
	 */
	static Entry entry(StubClient.Message m)
	{
		int id = m.readInt();
		boolean event = m.readBool();
		String name = m.readStr(), owner = m.readStr();
		m.readInt(); m.readInt(); m.readInt(); m.readStr(); // state, users now/max, description
		int category = m.readInt(), rating = m.readInt();
		List<String> tags = new ArrayList<>();
		for (int n = m.readInt(); n > 0; n--)
			tags.add(m.readStr());
		String icon = m.readStr();
		m.readBool();
		return new Entry(id, event, name, owner, category, rating, tags, icon);
	}
	
	/** Sends a request answered by a room list (451) and reads the entries. */
	static List<Entry> list(StubClient c, int msgId, Object... args) throws Exception
	{
		c.send(msgId, args);
		StubClient.Message m = c.expect(451);
		// Skips two ints and a string before the entry count.
		m.readInt(); m.readInt(); m.readStr();
		List<Entry> rooms = new ArrayList<>();
		for (int n = m.readInt(); n > 0; n--)
			rooms.add(entry(m));
		return rooms;
	}
	
	static boolean lists(List<Entry> rooms, int roomId)
	{
		return rooms.stream().anyMatch(e -> e.id() == roomId);
	}
	
	static String user() throws Exception
	{
		// Adds part of the clock so a name differs between runs as well as within one, for example
		// "nv1_12345".
		String name = "nv" + (++seq) + "_" + System.nanoTime() % 100000;
		TestServer.addUser(name);
		return name;
	}
	
	static int room(String owner, String name, String tags) throws Exception
	{
		// Puts the room in category 1, with the owner looked up by username.
		return TestServer.sql("INSERT INTO rooms (owner_id, name, model_name, category_id, tags) VALUES ((SELECT id FROM users WHERE username=?), ?, 'model_a', 1, ?)", owner, name, tags);
	}
	
	@Test
	void categoriesAndFrontpage() throws Exception
	{
		String u = user();
		int roomId = room(u, "front room", "");
		// The categories are inserted in reverse ordernum order, so only ordering by ordernum
		// gives early before late. Both the categories and the frontpage rows need the reload.
		TestServer.sql("INSERT INTO navigator_frontpage (name, type, inner_id, ordernum) VALUES ('fp room', 'room', ?, 1), ('fp cat', 'category', 1, 2)", roomId);
		int late = TestServer.sql("INSERT INTO navigator_categories (name, ordernum) VALUES ('late', 20)");
		int early = TestServer.sql("INSERT INTO navigator_categories (name, ordernum) VALUES ('early', 10)");
		ObraRix.getInstance().getNavigator().reload();
		try (StubClient c = TestServer.login(u))
		{
			c.send(151);
			StubClient.Message cats = c.expect(221);
			assertTrue(cats.readInt() >= 3);
			List<Integer> ids = new ArrayList<>();
			// After each category id, two strings are skipped; the first three ids must be 1,
			// early, late.
			for (int i = 0; i < 3; i++, cats.readStr(), cats.readStr())
				ids.add(cats.readInt());
			assertEquals(List.of(1, early, late), ids, "by ordernum");
			
			c.send(380);
			StubClient.Message fp = c.expect(450);
			// Two frontpage items follow. Each has an int, a name, an int, a string and a flag,
			// then its type: 1 carries a full room entry, and 2 carries a category id, here 1.
			assertEquals(2, fp.readInt());
			fp.readInt();
			assertEquals("fp room", fp.readStr());
			fp.readInt(); fp.readStr(); fp.readBool();
			assertEquals(1, fp.readInt());
			assertEquals(roomId, entry(fp).id());
			fp.readInt();
			assertEquals("fp cat", fp.readStr());
			fp.readInt(); fp.readStr(); fp.readBool();
			assertEquals(2, fp.readInt());
			assertEquals(1, fp.readInt());
		}
	}
	
	@Test
	void roomInfoAndPublicRoom() throws Exception
	{
		String u = user();
		int roomId = room(u, "info room", "a,b");
		int pubId = TestServer.sql("INSERT INTO rooms (owner_id, name, model_name, files) VALUES (0, 'pub', 'model_a', 'pub.cct')");
		try (StubClient c = TestServer.login(u))
		{
			// The reply is a flag followed by a room entry, with the tag text "a,b" split into two
			// tags. A public room (owner 0) gets no 454.
			c.send(385, roomId, true);
			StubClient.Message m = c.expect(454);
			assertTrue(m.readBool());
			Entry e = entry(m);
			assertEquals(List.of("info room", u, List.of("a", "b")), List.of(e.name(), e.owner(), e.tags()));
			c.send(385, pubId, false);
			assertFalse(c.receives(454, 500));
			
			// Request 388 returns a public room's id and files value; for a user room it answers
			// 161 with the text shown.
			c.send(388, pubId);
			StubClient.Message pub = c.expect(453);
			assertEquals(pubId, pub.readInt());
			assertEquals("pub.cct", pub.readStr());
			c.send(388, roomId);
			assertEquals("Public room #" + roomId + " does not exist.", c.expect(161).readStr());
		}
	}
	
	@Test
	void categoryAndTopRatedLists() throws Exception
	{
		String u = user();
		int roomId = room(u, "rated room", "");
		// Rating 100000 puts this room at the top of the rated list. Three busy rooms with 2, 0
		// and 5 users must come back as 5, 2, 0, that is indexes 2, 0, 1.
		TestServer.sql("UPDATE rooms SET rating=100000, users_now=0 WHERE id=?", roomId);
		int cat = TestServer.sql("INSERT INTO navigator_categories (name, ordernum) VALUES ('busy', 30)");
		List<Integer> rooms = new ArrayList<>();
		for (int users : new int[] { 2, 0, 5 })
			rooms.add(TestServer.sql("INSERT INTO rooms (owner_id, name, model_name, category_id, users_now) SELECT id, 'busy', 'model_a', ?, ? FROM users WHERE username=?", cat, users, u));
		// reload picks up the new category, and refresh runs before any list is requested.
		ObraRix.getInstance().getNavigator().reload();
		ObraRix.getInstance().getNavigator().refresh();
		try (StubClient c = TestServer.login(u))
		{
			// The category id is sent as a string; category 1 must include the rated room.
			assertTrue(lists(list(c, 430, "1"), roomId));
			assertEquals(List.of(rooms.get(2), rooms.get(0), rooms.get(1)), list(c, 430, String.valueOf(cat)).stream().map(Entry::id).toList(), "by users");
			List<Entry> top = list(c, 431);
			assertEquals(roomId, top.get(0).id());
			assertEquals(100000, top.get(0).rating());
		}
	}
	
	@Test
	void createOwnRoomsAndUnknownModel() throws Exception
	{
		String u = user();
		try (StubClient c = TestServer.login(u))
		{
			c.send(387);
			StubClient.Message can = c.expect(512);
			// A user with no rooms gets 0 and the limit 25; the limit test's user with 25 rooms
			// gets 1.
			assertEquals(0, can.readInt());
			assertEquals(25, can.readInt());
			
			// Creating a room answers 59 with the new id and name, and list 434 then holds only
			// that room. An unknown model answers 161 and leaves the count at 1.
			c.send(29, "my room", "model_a");
			StubClient.Message created = c.expect(59);
			int roomId = created.readInt();
			assertEquals("my room", created.readStr());
			assertEquals(List.of(roomId), list(c, 434).stream().map(Entry::id).toList());
			
			c.send(29, "bad room", "model_nope");
			assertEquals("Invalid room model.", c.expect(161).readStr());
			assertEquals(1, TestServer.queryInt("SELECT COUNT(*) FROM rooms WHERE owner_id=(SELECT id FROM users WHERE username=?)", u));
		}
	}
	
	@Test
	void roomLimitRefusesCreation() throws Exception
	{
		String u = user();
		for (int i = 0; i < 25; i++)
			room(u, "r" + i, "");
		try (StubClient c = TestServer.login(u))
		{
			c.send(387);
			assertEquals(1, c.expect(512).readInt());
			c.send(29, "one too many", "model_a");
			// Past the limit, creation answers 161 and no room row is added.
			assertEquals("You have reached the maximum number of rooms.", c.expect(161).readStr());
			assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM rooms WHERE name='one too many'"));
		}
	}
	
	@Test
	void searchByOwnerNamePrefixAndTag() throws Exception
	{
		String u = user();
		int roomId = room(u, "Zanzibar lounge", "qwertag,chill");
		try (StubClient c = TestServer.login(u))
		{
			// Search 437 matches the owner name and a name prefix but not a word later in the
			// name; 438 matches a tag.
			assertTrue(lists(list(c, 437, u), roomId));
			assertTrue(lists(list(c, 437, "Zanzib"), roomId));
			assertFalse(lists(list(c, 437, "lounge"), roomId));
			assertTrue(lists(list(c, 438, "qwertag"), roomId));
		}
	}
	
	@Test
	void popularTags() throws Exception
	{
		String u = user();
		for (int i = 0; i < 3; i++)
			room(u, "t" + i, "poptag" + seq + ",x" + i);
		try (StubClient c = TestServer.login(u))
		{
			c.send(382);
			StubClient.Message m = c.expect(452);
			int found = 0;
			// The reply is a count followed by pairs of tag and room count.
			for (int n = m.readInt(); n > 0; n--)
			{
				String tag = m.readStr();
				int count = m.readInt();
				if (tag.equals("poptag" + seq))
					found = count;
			}
			assertEquals(3, found);
		}
	}
	
	@Test
	void homeRoomOwnOnly() throws Exception
	{
		String u = user(), other = user();
		int roomId = room(u, "home", ""), otherRoom = room(other, "not mine", "");
		try (StubClient c = TestServer.login(u))
		{
			// Setting a home room echoes its id in 455 and stores it. Another user's room or an
			// unknown id gets no reply, and 233 still returns the first room.
			c.send(384, roomId);
			assertEquals(roomId, c.expect(455).readInt());
			assertEquals(roomId, TestServer.awaitInt(roomId, "SELECT homeroom_id FROM users WHERE username=?", u));
			c.send(384, otherRoom);
			c.send(384, 99999999);
			assertFalse(c.receives(455, 500));
			c.send(233);
			assertEquals(roomId, c.expect(455).readInt());
		}
	}
	
	@Test
	void deleteRoomOwnerOnly() throws Exception
	{
		String u = user(), other = user();
		int roomId = room(u, "doomed", "");
		try (StubClient o = TestServer.login(other); StubClient c = TestServer.login(u))
		{
			o.send(23, roomId);
			// After 300 ms the non-owner's delete request has left the row in place, while the
			// owner's request removes it.
			Thread.sleep(300);
			assertEquals(1, TestServer.queryInt("SELECT COUNT(*) FROM rooms WHERE id=?", roomId));
			c.send(23, roomId);
			assertEquals(0, TestServer.awaitInt(0, "SELECT COUNT(*) FROM rooms WHERE id=?", roomId));
		}
	}
	
	@Test
	void friendsRoomsAcceptedBuddiesOnly() throws Exception
	{
		String u = user(), buddy = user(), pending = user();
		int buddyRoom = room(buddy, "buddy room", ""), pendingRoom = room(pending, "pending room", "");
		// The accepted row has the buddy as user_id and u as user2_id; the pending row, with
		// accepted 0, has them the other way round. List 432 must show only the accepted buddy's
		// room.
		TestServer.sql("INSERT INTO user_imbuddies (user_id, user2_id, accepted) SELECT b.id, u.id, 1 FROM users b, users u WHERE b.username=? AND u.username=?", buddy, u);
		TestServer.sql("INSERT INTO user_imbuddies (user_id, user2_id, accepted) SELECT u.id, p.id, 0 FROM users u, users p WHERE u.username=? AND p.username=?", u, pending);
		try (StubClient c = TestServer.login(u))
		{
			List<Entry> rooms = list(c, 432);
			assertTrue(lists(rooms, buddyRoom));
			assertFalse(lists(rooms, pendingRoom));
		}
	}
	
	@Test
	void editDataAndIconOwnerOnly() throws Exception
	{
		String u = user(), other = user();
		int roomId = room(u, "edit me", "one");
		int otherId = TestServer.queryInt("SELECT id FROM users WHERE username=?", other);
		TestServer.sql("INSERT INTO room_rights (room_id, user_id) VALUES (?, ?)", roomId, otherId);
		try (StubClient o = TestServer.login(other); StubClient c = TestServer.login(u))
		{
			// The rights holder isn't the owner and gets no 465. The owner's reply holds the id,
			// name, a string, four skipped ints, the tag count 1 and "one", then the rights count
			// 1 with that user's id and name.
			o.send(400, roomId);
			assertFalse(o.receives(465, 500));
			c.send(400, roomId);
			StubClient.Message m = c.expect(465);
			assertEquals(roomId, m.readInt());
			assertEquals("edit me", m.readStr());
			m.readStr(); m.readInt(); m.readInt(); m.readInt(); m.readInt();
			assertEquals(1, m.readInt());
			assertEquals("one", m.readStr());
			assertEquals(1, m.readInt());
			assertEquals(otherId, m.readInt());
			assertEquals(other, m.readStr());
			
			// The third value counts the pairs that follow: 1 then 5,6 is stored as "3|4|5,6".
			// Only the owner's last update is answered, with a single 457, and the new icon shows
			// in list 434.
			o.send(386, roomId, 1, 2, 0);
			c.send(386, roomId, 1, 2, 11);
			c.send(386, roomId, 3, 4, 1, 5, 6);
			assertEquals(roomId, c.expect(457).readInt());
			assertFalse(c.receives(457, 300));
			assertEquals("3|4|5,6", TestServer.queryString("SELECT icon FROM rooms WHERE id=?", roomId));
			assertEquals("3|4|5,6", list(c, 434).get(0).icon());
		}
	}
}
