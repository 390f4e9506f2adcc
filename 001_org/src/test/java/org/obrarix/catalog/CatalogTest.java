/*
 * Drives the running test server through StubClient sessions to check the catalogue: each test
 * logs in a fresh user, sends a request with its arguments and reads the reply fields in the order
 * the server writes them. Database effects are then checked with TestServer queries, using
 * awaitInt where the write can land after the replies. Rows a test adds to catalogue tables only
 * count once the catalogue is reloaded.
 */
package org.obrarix.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** Catalogue index and pages, purchases (with their refusals), gifts and the catalogue data messages. */
class CatalogTest
{
	/**
	 * Shared by every test in the class, so each call to name gives a different username within
	 * one run.
	 */
	private static int seq;
	
	static String name(String base)
	{
		// For example, the first call name("buyer") in a run returns "ca1buyer".
		return "ca" + (++seq) + base;
	}
	
	static int items(int ownerId, int definitionId) throws Exception
	{
		// Used after purchases to count how many rows of one definition a user now owns.
		return TestServer.queryInt("SELECT COUNT(*) FROM items WHERE owner_id = ? AND definition_id = ?", ownerId, definitionId);
	}
	
	@Test
	void indexAndPagesFollowAccessLevel() throws Exception
	{
		try (StubClient c = TestServer.login(name("u")))
		{
			// The index reply must hold both public page names but not the staff page.
			c.send(101);
			String index = c.expect(126).toString();
			assertTrue(index.contains("Furniture") && index.contains("Decoration"));
			assertFalse(index.contains("Staff"));
			
			c.send(102, 1);
			StubClient.Message page = c.expect(127);
			assertEquals(1, page.readInt());
			assertEquals("default_3x3", page.readStr());
			assertTrue(page.toString().contains("Plastic chair"));
			
			// Page 3 is the staff page, so no 127 may arrive within 500 ms.
			c.send(102, 3);
			assertFalse(c.receives(127, 500));
		}
	}
	
	@Test
	void purchaseChargesAndStoresTheItem() throws Exception
	{
		String user = name("buyer");
		int id = TestServer.addUser(user);
		try (StubClient c = TestServer.login(user))
		{
			// Product 1 costs 3 credits, so a fresh user's balance falls to 97. The replies come
			// in this order: the balance as a string, 67 with the product id, then 101.
			c.send(100, 1, 1, "");
			assertEquals("97.0", c.expect(6).readStr());
			assertEquals(1, c.expect(67).readInt());
			c.expect(101);
			// The stored credits are awaited, since the database write can come after the replies.
			assertEquals(97, TestServer.awaitInt(97, "SELECT credits FROM users WHERE id = ?", id));
			assertEquals(1, items(id, 1));
			
			// The item list must show exactly one item whose id matches the stored row; the two
			// skipped ints are not checked.
			c.send(404);
			StubClient.Message list = c.expect(140);
			assertEquals("S", list.readStr());
			list.readInt();
			list.readInt();
			assertEquals(1, list.readInt());
			assertEquals(TestServer.queryInt("SELECT id FROM items WHERE owner_id = ?", id), list.readInt());
			assertEquals("S", list.readStr());
		}
	}
	
	@Test
	void purchaseRefusals() throws Exception
	{
		String user = name("poor");
		int id = TestServer.addUser(user);
		// With 2 credits this user can't afford product 1. The hidden page and its product only
		// reach the catalogue after the reload.
		TestServer.sql("UPDATE users SET credits = 2 WHERE id = ?", id);
		int hidden = TestServer.sql("INSERT INTO catalog_pages (name, visible) VALUES ('Hidden', 0)");
		int product = TestServer.sql("INSERT INTO catalog_products (page_id, name, definition_id) VALUES (?, 'Free lamp', 2)", hidden);
		ObraRix.getInstance().getCatalog().reload();
		
		try (StubClient c = TestServer.login(user))
		{
			// Each request is refused for a different reason, so no 67 may arrive within 800 ms.
			c.send(100, 1, 1, ""); // 3 credits
			c.send(100, 2, 3, ""); // wrong page
			c.send(100, hidden, product, ""); // hidden page
			c.send(100, 3, 9, ""); // staff page
			assertFalse(c.receives(67, 800));
		}
		// No item and unchanged credits show that refusals charge nothing.
		assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM items WHERE owner_id = ?", id));
		assertEquals(2, TestServer.queryInt("SELECT credits FROM users WHERE id = ?", id));
	}
	
	@Test
	void teleporterComesAsLinkedPairAndTrophyCarriesInscription() throws Exception
	{
		String user = name("tele");
		int id = TestServer.addUser(user);
		try (StubClient c = TestServer.login(user))
		{
			c.send(100, 1, 4, "");
			c.expect(67);
			c.send(100, 1, 5, "Well done");
			c.expect(67);
		}
		// The two teleporter rows point at each other: if their ids are 10 and 11, item 10 stores
		// "11" and item 11 stores "10".
		assertEquals(2, items(id, 4));
		int a = TestServer.queryInt("SELECT MIN(id) FROM items WHERE owner_id = ? AND definition_id = 4", id);
		int b = TestServer.queryInt("SELECT MAX(id) FROM items WHERE owner_id = ? AND definition_id = 4", id);
		assertEquals(Integer.toString(b), TestServer.queryString("SELECT custom_data FROM items WHERE id = ?", a));
		assertEquals(Integer.toString(a), TestServer.queryString("SELECT custom_data FROM items WHERE id = ?", b));
		String trophy = TestServer.queryString("SELECT custom_data FROM items WHERE owner_id = ? AND definition_id = 5", id);
		// The extra purchase string becomes the trophy text, stored as buyer name, tab, then more
		// data, tab, then the inscription.
		assertTrue(trophy.startsWith(user + "\t") && trophy.endsWith("\tWell done"), trophy);
	}
	
	@Test
	void giftReachesTheReceiverOrNamesTheUnknownOne() throws Exception
	{
		String buyer = name("giver");
		String receiver = name("lucky");
		int receiverId = TestServer.addUser(receiver);
		try (StubClient c = TestServer.login(buyer); StubClient r = TestServer.login(receiver))
		{
			c.send(3030, 1);
			// The reply carries the product id and a true flag for product 1.
			StubClient.Message can = c.expect(622);
			assertEquals(1, can.readInt());
			assertTrue(can.readBool());
			
			// A gift to an unknown name is answered by 76 with 1 and the same name.
			c.send(472, 1, 1, "", "nobody-" + buyer, "Hi");
			StubClient.Message error = c.expect(76);
			assertEquals(1, error.readInt());
			assertEquals("nobody-" + buyer, error.readStr());
			
			// A gift to a real, logged-in user charges the buyer and sends 101 and then 161 to the
			// receiver.
			c.send(472, 1, 1, "", receiver, "Hi");
			assertEquals("97.0", c.expect(6).readStr());
			r.expect(101);
			r.expect(161);
		}
		// The backslash makes the underscore in LIKE literal, so only sprites starting with
		// "present_" match. The box holds "!" plus the message, and its giftinfo row names product
		// 1.
		int box = TestServer.queryInt("SELECT i.id FROM items i JOIN item_definitions d ON d.id = i.definition_id WHERE i.owner_id = ? AND d.sprite LIKE 'present\\_%'", receiverId);
		assertEquals("!Hi", TestServer.queryString("SELECT custom_data FROM items WHERE id = ?", box));
		assertEquals(1, TestServer.queryInt("SELECT product_id FROM item_giftinfo WHERE item_id = ?", box));
	}
	
	@Test
	void marketplaceAndGiftWrappingConfiguration() throws Exception
	{
		try (StubClient c = TestServer.login(name("cfg")))
		{
			c.send(3011);
			assertTrue(c.expect(611).readBool());
			
			c.send(473);
			// The wrap reply holds a true flag, 0, 2 and a present sprite name.
			StubClient.Message wrap = c.expect(620);
			assertTrue(wrap.readBool());
			assertEquals(0, wrap.readInt());
			assertEquals(2, wrap.readInt());
			assertTrue(wrap.toString().contains("present_gen1"));
		}
	}
}
