/*
 * Tests pets through the running server: name checks, then placing a pet in a room, reading its
 * info, giving respect and picking it up, with a guest client watching. The pet row is inserted
 * directly and its room_id and respect columns are read back after each step.
 */
package mod_jalnevia;

import static org.junit.jupiter.api.Assertions.*;
import static org.obrarix.testutil.TestServer.*;

import org.junit.jupiter.api.Test;

import stubclient.StubClient;
import stubclient.StubClient.Message;

class PetsTest {
    @Test
    void checksNames() throws Exception {
        try (StubClient c = login("pet0")) {
            c.send(42, "Rex2");
            // 'Rex2' passes with code 0, 'Rex!' is refused with 3.
            assertEquals(0, c.expect(36).readInt());
            c.send(42, "Rex!");
            assertEquals(3, c.expect(36).readInt());
        }
    }

    @Test
    void placesInformsRespectsAndPicksUp() throws Exception {
        int owner = addUser("pet1"), room = room(owner);
        int pet = sql("INSERT INTO pets (user_id, name, race) VALUES (?, 'Rex', 1)", owner);
        String petRoom = "SELECT room_id FROM pets WHERE id = ?";
        try (StubClient o = enter(login("pet1"), room); StubClient g = enter(login("pet2"), room)) {
            o.send(3002, pet, 4, 4);
            Message unit = g.expect(28);
            assertEquals(1, unit.readInt());
            unit.readInt();
            assertEquals("Rex", unit.readStr());
            unit.readStr();
            assertEquals("0 1 FFFFFF", unit.readStr());
            int virtualId = unit.readInt();
            // Placing records the room in the pet's row.
            assertEquals(room, queryInt(petRoom, pet));

            g.send(3001, virtualId);
            Message info = g.expect(601);
            assertEquals(pet, info.readInt());
            assertEquals("Rex", info.readStr());

            g.send(3005, virtualId);
            Message respect = o.expect(605);
            assertEquals(virtualId, respect.readInt());
            assertEquals(1, respect.readInt());
            // Empties the guest's daily allowance directly in the session, so the second respect
            // must be refused and the stored count stay 1.
            session("pet2").getUser().dailyPetRespectPoints = 0;
            g.send(3005, virtualId);
            assertFalse(o.receives(605, 500));
            assertEquals(1, queryInt("SELECT respect FROM pets WHERE id = ?", pet));

            // Only the owner may pick up: the guest's 3003 brings no 29; the owner's clears
            // room_id to 0.
            g.send(3003, virtualId);
            assertFalse(g.receives(29, 300));
            o.send(3003, virtualId);
            assertEquals(virtualId, g.expect(29).readInt());
            assertEquals(0, queryInt(petRoom, pet));
            o.send(3000);
            assertEquals(1, o.expect(600).readInt());
        }
    }
}
