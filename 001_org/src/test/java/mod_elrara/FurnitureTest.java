/*
 * Tests furniture behaviour end to end: each test makes a fresh owner and room, inserts item rows
 * straight into the database, enters with stub clients, sends requests and waits for the replies
 * or stored values the server should produce. room() must run before item(), since it sets the
 * owner fields each row is written with. Positions are checked through at(), item state through
 * data() or by polling custom_data with awaitInt.
 */
package mod_elrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;
import stubclient.StubClient.Message;

/** The furniture modules: teleporter, dimmer, vending machine, one-way door, dice, sticky note. */
class FurnitureTest
{
	/**
	 * Static, so names stay unique across every test of the run: room() and the guest logins take
	 * "furni" plus the next value, e.g. furni1, furni2.
	 */
	private static int seq;
	private String owner;
	private int ownerId;
	
	/** A new owner's room. */
	private int room() throws Exception
	{
		owner = "furni" + (++seq);
		ownerId = TestServer.addUser(owner);
		return TestServer.room(ownerId);
	}
	
	private StubClient enter(String username, int roomId) throws Exception
	{
		return TestServer.enter(TestServer.login(username), roomId);
	}
	
	/**
	 * Needs room() first, as ownerId comes from it; the SQL's result is used as the new item's id.
	 */
	private int item(int roomId, int definitionId, int x, int y, int rotation, String data) throws Exception
	{
		return TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, custom_data, x, y, rotation, wall_pos) VALUES (?, ?, ?, ?, ?, ?, ?, ':w=0,2 l=9,9 r')",
			ownerId, roomId, definitionId, data, x, y, rotation);
	}
	
	/** Waits until the room's first unit is at x,y. */
	private static void at(StubClient c, int x, int y) throws Exception
	{
		Message m;
		do
		{
			// Each pass consumes one message 34; the loop condition reads its third and fourth
			// ints, so a message for another tile is dropped and the next one awaited.
			m = c.expect(34);
			m.readInt();
			m.readInt();
		}
		while (m.readInt() != x || m.readInt() != y);
	}
	
	/** The data of an ItemUpdate. */
	private static String data(Message m)
	{
		// Skips three fields; the fourth string is the data the tests compare.
		m.readStr();
		m.readInt();
		m.readStr();
		return m.readStr();
	}
	
	@Test
	void teleportsInRoomAndToAnotherRoomButNotUnlinked() throws Exception
	{
		int a = room(), b = TestServer.room(ownerId);
		int t1 = item(a, 4, 1, 3, 6, ""), t2 = item(a, 4, 5, 5, 0, ""), t3 = item(a, 4, 5, 3, 4, ""), t4 = item(b, 4, 3, 3, 2, "");
		int t5 = item(b, 4, 5, 3, 6, "999999");
		// Links the teleporters in pairs by writing each partner's id into custom_data, t1 with t2
		// and t3 with t4 in room b; the ids exist only after the inserts, hence this update.
		TestServer.sql("UPDATE items SET custom_data = CASE id WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? WHEN ? THEN ? END WHERE id IN (?, ?, ?, ?)",
			t1, t2, t2, t1, t3, t4, t4, t3, t1, t2, t3, t4);
		StubClient c = enter(owner, a);
		
		c.send(392, t1, 0);
		// t2 stands at 5,5 in the same room, so the unit is expected on 5,4.
		at(c, 5, 4);
		c.send(392, t3, 0);
		// t3's partner t4 is in room b, so 286 names that room; the test enters it itself, then
		// waits for 4,3 beside t4 at 3,3.
		Message forward = c.expect(286);
		forward.readBool();
		assertEquals(b, forward.readInt());
		TestServer.enter(c, b);
		at(c, 4, 3);
		
		c.send(392, t5, 0);
		assertFalse(c.receives(34, 1500));
	}
	
	@Test
	void dimmerEditsSavesAndSwitchesOnlyWithRights() throws Exception
	{
		int r = room();
		int dimmer = item(r, 101, 0, 0, 0, "");
		StubClient o = enter(owner, r);
		StubClient g = enter("furni" + (++seq), r);
		
		g.send(343);
		assertFalse(g.receives(85, 1000));
		
		o.send(341);
		Message edit = o.expect(365);
		assertEquals(3, edit.readInt());
		assertEquals(1, edit.readInt());
		
		o.send(342, 2, 2, "#FF33CC", 128);
		assertEquals("2,2,2,#FF33CC,128", data(g.expect(85)));
		// Saved form: the edited values sit as the middle group '1,#FF33CC,128' while the other
		// two keep '0,#000000,255'.
		assertEquals(1, TestServer.awaitInt(1, "SELECT custom_data = '1,2,0,#000000,255,1,#FF33CC,128,0,#000000,255' FROM items WHERE id = ?", dimmer));
		
		o.send(343);
		// Only the first field changes, from 2 to 1.
		assertEquals("1,2,2,#FF33CC,128", data(g.expect(85)));
	}
	
	@Test
	void vendingMachineLocksUserAndServesDrink() throws Exception
	{
		int r = room();
		int machine = item(r, 102, 3, 3, 6, "");
		StubClient c = enter(owner, r);
		
		c.send(392, machine, 0);
		at(c, 2, 3);
		c.send(392, machine, 0);
		// A move to 5,5 sent while the drink is served; after 482 the user must still be at 2,3
		// yet free to move.
		c.send(75, 5, 5);
		c.expect(482);
		RoomUser user = TestServer.session(owner).getRoomUser();
		assertTrue(user.x == 2 && user.y == 3 && user.canMove());
	}
	
	@Test
	void oneWayDoorPassesUserBehind() throws Exception
	{
		int r = room();
		int door = item(r, 103, 2, 3, 6, "");
		StubClient c = enter(owner, r);
		
		c.send(392, door, 0);
		at(c, 1, 3);
		c.send(392, door, 0);
		at(c, 3, 3);
	}
	
	@Test
	void diceRollsForRoomAndCloses() throws Exception
	{
		int r = room();
		int dice = item(r, 104, 1, 4, 0, "0");
		StubClient c = enter(owner, r);
		
		c.send(76, dice);
		Message m = c.expect(90);
		assertEquals(Integer.toString(dice), m.readStr());
		// A first 90 with -1 comes before the one carrying the result, which must be 1 to 6 and
		// reach custom_data.
		assertEquals(-1, m.readInt());
		m = c.expect(90);
		m.readStr();
		int value = m.readInt();
		assertTrue(value >= 1 && value <= 6);
		assertEquals(value, TestServer.awaitInt(value, "SELECT custom_data FROM items WHERE id = ?", dice));
		
		c.send(77, dice);
		m = c.expect(90);
		m.readStr();
		assertEquals(0, m.readInt());
		assertEquals(0, TestServer.awaitInt(0, "SELECT custom_data FROM items WHERE id = ?", dice));
	}
	
	@Test
	void postItOpensSavesWithRightsAndIsDeleted() throws Exception
	{
		int r = room();
		int note = item(r, 106, 0, 0, 0, "FFFF33 hello");
		StubClient o = enter(owner, r);
		StubClient g = enter("furni" + (++seq), r);
		
		// The guest's edit must be ignored: reading the note back still gives the original text.
		g.send(84, note, "9CCEFF hacked");
		g.send(83, note);
		Message m = g.expect(48);
		assertEquals(Integer.toString(note), m.readStr());
		assertEquals("FFFF33 hello", m.readStr());
		
		o.send(84, note, "9CCEFF hi");
		// Others get only the colour; the full text goes to the database.
		assertEquals("9CCEFF", data(g.expect(85)));
		assertEquals(1, TestServer.awaitInt(1, "SELECT custom_data = '9CCEFF hi' FROM items WHERE id = ?", note));
		
		o.send(85, note);
		g.expect(84);
		assertEquals(0, TestServer.awaitInt(0, "SELECT COUNT(*) FROM items WHERE id = ?", note));
	}
}
