/*
 * Tests the marketplace: a seller posts two items, a buyer lists and filters offers and buys one,
 * the seller reads own offers and collects payment; a second test takes an unsold offer back.
 * Ownership and credits are read straight from the database.
 */
package mod_solvelin;

import static org.junit.jupiter.api.Assertions.*;
import static org.obrarix.testutil.TestServer.*;

import org.junit.jupiter.api.Test;

import stubclient.StubClient;
import stubclient.StubClient.Message;

class MarketplaceTest {
    static final String ITEM = "INSERT INTO items (owner_id, definition_id) VALUES (?, ?)", OWNER = "SELECT owner_id FROM items WHERE id = ?",
            CREDITS = "SELECT credits FROM users WHERE id = ?";

    @Test
    void postsListsSellsAndPaysOut() throws Exception {
        int seller = addUser("mps1"), buyer = addUser("mpb1");
        int lamp = sql(ITEM, seller, 2), chair = sql(ITEM, seller, 1);
        try (StubClient s = login("mps1"); StubClient b = login("mpb1")) {
            s.send(3012);
            assertTrue(s.expect(612).readBool());
            s.send(3010, 10, 1, lamp);
            assertTrue(s.expect(610).readBool());
            // Posting answers 610 true and 99 with the lamp's id, and the lamp's owner is 0 while
            // offered.
            assertEquals(lamp, s.expect(99).readInt());
            s.send(3010, 50, 1, chair);
            assertTrue(s.expect(610).readBool());
            assertEquals(0, queryInt(OWNER, lamp));

            b.send(3018, 0, 0, "", 1);
            Message all = b.expect(618);
            assertEquals(2, all.readInt());
            int chairOffer = all.readInt();
            // Price 0 to 20 and text 'amp' leave only the lamp; its listed price is 11 against the
            // 10 asked.
            b.send(3018, 0, 20, "amp", 2);
            Message cheap = b.expect(618);
            assertEquals(1, cheap.readInt());
            int lampOffer = cheap.readInt();
            cheap.readInt();
            cheap.readInt();
            assertEquals(2, cheap.readInt());
            assertEquals(11, cheap.readInt());
            assertNotEquals(chairOffer, lampOffer);

            b.send(3014, lampOffer);
            assertEquals(1, b.expect(614).readInt());
            // A second buy of the same offer gives 2 instead of 1.
            b.send(3014, lampOffer);
            assertEquals(2, b.expect(614).readInt());
            // Balances end at 89 for the buyer and, after 3016, 110 for the seller.
            assertEquals(89, awaitInt(89, CREDITS, buyer));
            assertEquals(buyer, queryInt(OWNER, lamp));

            s.send(3019);
            Message own = s.expect(619);
            assertEquals(10, own.readInt());
            assertEquals(2, own.readInt());
            s.send(3016);
            assertEquals(110, awaitInt(110, CREDITS, seller));
            // One of the seller's two offer rows stays after the payout.
            assertEquals(1, queryInt("SELECT COUNT(*) FROM marketplace_offers WHERE user_id = ?", seller));
        }
    }

    @Test
    void takesBackUnsoldOffer() throws Exception {
        int seller = addUser("mps2"), lamp = sql(ITEM, seller, 2);
        try (StubClient s = login("mps2")) {
            s.send(3010, 30, 1, lamp);
            s.expect(610);
            int offer = queryInt("SELECT id FROM marketplace_offers WHERE item_id = ?", lamp);
            s.send(3015, offer);
            Message taken = s.expect(615);
            assertEquals(offer, taken.readInt());
            assertTrue(taken.readBool());
            assertEquals(seller, queryInt(OWNER, lamp));
            // Taking back twice: the second reply carries false.
            s.send(3015, offer);
            Message again = s.expect(615);
            again.readInt();
            assertFalse(again.readBool());
        }
    }
}
