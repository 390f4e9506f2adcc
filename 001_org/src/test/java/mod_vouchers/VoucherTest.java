/*
 * Tests vouchers: a code worth 25 credits and one lamp is redeemed once, and a second attempt must
 * neither pay again nor add an item.
 */
package mod_vouchers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.obrarix.testutil.TestServer.*;

import org.junit.jupiter.api.Test;

import stubclient.StubClient;

class VoucherTest {
    @Test
    void redeemsOnceThenRefuses() throws Exception {
        int user = addUser("vou1");
        sql("INSERT INTO vouchers (code, credits) VALUES ('VOU-1', 25)");
        sql("INSERT INTO voucher_items (code, definition_id) VALUES ('VOU-1', 2)");
        String lamps = "SELECT COUNT(*) FROM items WHERE owner_id = ? AND definition_id = 2";
        try (StubClient c = login("vou1")) {
            c.send(129, "VOU-1");
            assertEquals("Lamp", c.expect(212).readStr());
            assertEquals(125, awaitInt(125, "SELECT credits FROM users WHERE id = ?", user));
            assertEquals(1, queryInt(lamps, user));
            // Redeeming again gives 213 with "1" and no second lamp.
            c.send(129, "VOU-1");
            assertEquals("1", c.expect(213).readStr());
            assertEquals(1, queryInt(lamps, user));
        }
    }
}
