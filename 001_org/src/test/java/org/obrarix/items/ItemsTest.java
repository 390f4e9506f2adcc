/*
 * Checks furniture end to end: each test builds a room and items straight in the database, logs
 * the owner in through StubClient, sends item requests and checks the replies and the rows in
 * items and rooms. room() sets ownerId and roomId, which item() and enter() then read, so it must
 * run first. Every client a test opens goes into clients and is closed after each test. The last
 * test works on Item objects directly, without a client.
 */
package org.obrarix.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.items.impl.InteractableItem;
import org.obrarix.registries.ItemImplRegistry;
import org.obrarix.sessions.Session;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** Furniture in rooms (place, move, trigger, take, decorate, open presents), the recycler and saving. */
class ItemsTest
{
	private static int seq;
	/**
	 * Holds clients from enter() and logins added by hand, so close() can shut them even when an
	 * assertion fails.
	 */
	private final List<StubClient> clients = new ArrayList<>();
	/**
	 * Set by room() and reused by the helpers for the rest of the test.
	 */
	private int ownerId, roomId;
	
	@AfterEach
	void close() throws Exception
	{
		for (StubClient c : clients)
			c.close();
	}
	
	/** A room of a new owner; returns the owner's name. */
	private String room() throws Exception
	{
		// For example, "it1owner" for the first room of a run.
		String owner = "it" + (++seq) + "owner";
		ownerId = TestServer.addUser(owner);
		roomId = TestServer.sql("INSERT INTO rooms (owner_id, name, model_name) VALUES (?, 'r', 'model_a')", ownerId);
		return owner;
	}
	
	private int item(int owner, int room, int definitionId, String customData) throws Exception
	{
		// Every item starts on tile 5,5. A room id of 0 marks an item that is not placed in any
		// room, as the take test checks.
		return TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, custom_data, x, y) VALUES (?, ?, ?, ?, 5, 5)", owner, room, definitionId, customData);
	}
	
	private StubClient enter(String username) throws Exception
	{
		StubClient c = TestServer.login(username);
		clients.add(c);
		// Returns only after the 69 and 28 replies have arrived, so the user is in the room before
		// the test goes on.
		c.send(391, roomId, "");
		c.expect(69);
		c.send(126);
		c.expect(28);
		return c;
	}
	
	private int column(String column, int itemId) throws Exception
	{
		// The column text goes straight into the SQL, so callers can pass COUNT(*) to test whether
		// the row still exists.
		return TestServer.queryInt("SELECT " + column + " FROM items WHERE id = ?", itemId);
	}
	
	@Test
	void placesMovesAndTakesFloorItem() throws Exception
	{
		String owner = room();
		int lamp = item(ownerId, 0, 2, "0");
		StubClient c = enter(owner);
		
		// The placement string holds the item id and tile 3,3; the owner gets 93 and 99 and the
		// row's room_id becomes the room.
		c.send(90, lamp + " 3 3 0");
		assertEquals(lamp, c.expect(93).readInt());
		assertEquals(lamp, c.expect(99).readInt());
		assertEquals(roomId, column("room_id", lamp));
		
		c.send(73, lamp, 4, 4, 2);
		c.expect(95);
		assertEquals(4, column("x", lamp));
		
		// Taking the lamp answers 94 with its id as a string, then 101, and sets room_id back to
		// 0.
		c.send(67, 2, lamp);
		assertEquals(Integer.toString(lamp), c.expect(94).readStr());
		c.expect(101);
		assertEquals(0, column("room_id", lamp));
	}
	
	@Test
	void placesWallItem() throws Exception
	{
		String owner = room();
		int poster = item(ownerId, 0, 3, "");
		StubClient c = enter(owner);
		
		// After the item id, the wall position text is stored in wall_pos exactly as sent.
		c.send(90, poster + " :w=0,2 l=10,20 r");
		assertEquals(Integer.toString(poster), c.expect(83).readStr());
		assertEquals(":w=0,2 l=10,20 r", TestServer.queryString("SELECT wall_pos FROM items WHERE id = ?", poster));
	}
	
	@Test
	void refusesPlacementWithoutRightsOrOnBlockedTile() throws Exception
	{
		String owner = room();
		String guest = "it" + (++seq) + "guest";
		int guestChair = item(TestServer.addUser(guest), 0, 1, "");
		int chair = item(ownerId, 0, 1, "");
		StubClient o = enter(owner);
		StubClient g = enter(guest);
		
		// The guest has no rights and gets 516 with 0; the owner's tile 1,0 is blocked and gets
		// 516 with 1. A room_id sum of 0 shows neither item was placed.
		g.send(90, guestChair + " 3 3 0");
		assertEquals(0, g.expect(516).readInt());
		o.send(90, chair + " 1 0 0");
		assertEquals(1, o.expect(516).readInt());
		assertEquals(0, column("room_id", guestChair) + column("room_id", chair));
	}
	
	@Test
	void plainItemSwitchesStateAndInteractableItemIsTriggered() throws Exception
	{
		// The implementation name must be registered and the definitions reloaded before the item
		// row is loaded, so the new definition resolves to Triggered.
		ItemImplRegistry.register("TestTrigger", Triggered.class);
		int def = TestServer.sql("INSERT INTO item_definitions (name, sprite, behaviour, implementation) VALUES ('t', 't', 'S', 'TestTrigger')");
		ObraRix.getInstance().getItemMgr().reloadDefinitions();
		String owner = room();
		int lamp = item(ownerId, roomId, 2, "0");
		int trigger = TestServer.sql("INSERT INTO items (owner_id, room_id, definition_id, x, y) VALUES (?, ?, ?, 6, 6)", ownerId, roomId, def);
		StubClient c = enter(owner);
		
		// The lamp's state goes from "0" to 1. The reply ends with the new state, and the stored
		// value is awaited because it is saved later.
		c.send(392, lamp, 0);
		assertTrue(c.expect(95).toString().endsWith("H1[2]M"));
		assertEquals(1, TestServer.awaitInt(1, "SELECT custom_data FROM items WHERE id = ?", lamp));
		
		c.send(393, trigger, 3);
		// Waits up to 5 seconds (50 × 100 ms) for the server thread to call onTrigger.
		for (int i = 0; i < 50 && Triggered.state != 3; i++)
			Thread.sleep(100);
		assertEquals(3, Triggered.state);
	}
	
	public static class Triggered extends InteractableItem
	{
		/**
		 * Static and volatile, so the test thread sees the value that a server thread writes.
		 */
		static volatile int state;
		
		@Override
		public void onTrigger(Session session, int newState)
		{
			state = newState;
		}
	}
	
	@Test
	void appliesDecorationAndOpensPresent() throws Exception
	{
		String owner = room();
		int wallpaper = item(ownerId, 0, 8, "101");
		int box = item(ownerId, roomId, 6, "!Hi");
		TestServer.sql("INSERT INTO item_giftinfo (item_id, product_id, custom_data) VALUES (?, 1, NULL)", box);
		StubClient c = enter(owner);
		
		// Applying wallpaper "101" sends the room property, stores 101 on the room and removes the
		// wallpaper item.
		c.send(66, wallpaper);
		StubClient.Message property = c.expect(46);
		assertEquals("wallpaper", property.readStr());
		assertEquals("101", property.readStr());
		assertEquals(101, TestServer.queryInt("SELECT wallpaper FROM rooms WHERE id = ?", roomId));
		assertEquals(0, column("COUNT(*)", wallpaper));
		
		// Opening the box gives 129, removes the box and gives the owner one item of definition 1,
		// the product named in giftinfo.
		c.send(78, box);
		c.expect(129);
		assertEquals(0, column("COUNT(*)", box));
		assertEquals(1, TestServer.queryInt("SELECT COUNT(*) FROM items WHERE owner_id = ? AND definition_id = 1", ownerId));
	}
	
	@Test
	void recyclesFiveItemsForReward() throws Exception
	{
		String owner = room();
		int[] chairs = new int[5];
		for (int i = 0; i < 5; i++)
			chairs[i] = item(ownerId, 0, 1, "");
		StubClient c = TestServer.login(owner);
		clients.add(c);
		
		c.send(412);
		assertTrue(c.expect(506).toString().contains("lamp_basic"));
		
		// The first argument is the item count: four items are refused with false, while five are
		// accepted with true and a reward item id.
		c.send(414, 4, chairs[0], chairs[1], chairs[2], chairs[3]);
		assertTrue(!c.expect(508).readBool());
		c.send(414, 5, chairs[0], chairs[1], chairs[2], chairs[3], chairs[4]);
		StubClient.Message result = c.expect(508);
		assertTrue(result.readBool());
		int reward = result.readInt();
		assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM items WHERE owner_id = ? AND definition_id = 1", ownerId));
		// The five chairs are gone and the reward belongs to the owner.
		assertEquals(ownerId, column("owner_id", reward));
	}
	
	@Test
	void itemsAreSavedAndDeleted() throws Exception
	{
		TestServer.start();
		Item item = ObraRix.getInstance().getItemMgr().getDefinition(2).newInstance();
		item.ownerId = TestServer.addUser("it" + (++seq) + "saver");
		// storeItem must succeed and give item.id, which the queries below use.
		assertTrue(ObraRix.getInstance().getItemMgr().storeItem(item));
		
		item.customData = "1";
		// update() writes at once, so a plain query already sees 1.
		item.update();
		assertEquals(1, column("custom_data", item.id));
		item.customData = "0";
		item.x = 7;
		// requireDbUpdate saves later, so x is awaited. custom_data "0" read afterwards shows that
		// the same deferred write carried both fields.
		item.requireDbUpdate();
		assertEquals(7, TestServer.awaitInt(7, "SELECT x FROM items WHERE id = ?", item.id));
		assertEquals(0, column("custom_data", item.id));
		item.delete();
		assertEquals(0, column("COUNT(*)", item.id));
	}
}
