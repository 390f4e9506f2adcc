/*
 * Tests exchanging furniture for credits: a new 'SE' definition is added, one item of it and one
 * lamp are placed, and only the former may be turned into credits.
 */
package mod_peldemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.obrarix.testutil.TestServer.*;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;

import stubclient.StubClient;

class ExchangeTest {
    @Test
    void exchangeFurniBecomesCreditsOtherFurniDoesNot() throws Exception {
        int def = sql("INSERT INTO item_definitions (name, sprite, behaviour) VALUES ('Coin', 'CF_7', 'SE')");
        // Reload so the item manager knows the new definition before the items use it.
        ObraRix.getInstance().getItemMgr().reloadDefinitions();
        int user = addUser("pex1"), room = room(user);
        String put = "INSERT INTO items (owner_id, room_id, definition_id, x, y) VALUES (?, ?, ?, 3, 3)";
        int coin = sql(put, user, room, def), lamp = sql(put, user, room, 2);
        try (StubClient c = enter(login("pex1"), room)) {
            // The lamp, definition 2, goes first and must stay in the room; only the coin is
            // removed and credited, reaching 107.
            c.send(183, lamp);
            c.send(183, coin);
            assertEquals(Integer.toString(coin), c.expect(94).readStr());
            assertEquals(107, awaitInt(107, "SELECT credits FROM users WHERE id = ?", user));
            assertEquals(0, queryInt("SELECT COUNT(*) FROM items WHERE id = ?", coin));
            assertEquals(room, queryInt("SELECT room_id FROM items WHERE id = ?", lamp));
        }
    }
}
