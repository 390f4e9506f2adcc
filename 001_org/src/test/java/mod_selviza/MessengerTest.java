/*
 * Tests the messenger with several logged-in stub clients: buddy rows are inserted directly, then
 * online notices, pending requests, private messages and their errors, following, invites, logout
 * and the request, search and remove cycle are checked against replies and the user_imbuddies
 * table.
 */
package mod_selviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrarix.testutil.TestServer.*;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import stubclient.StubClient;
import stubclient.StubClient.Message;

/** The messenger through the running server: buddies, requests, messages, invites, follow, logout. */
class MessengerTest {
    /**
     * Requests the buddy list, waits for 314, then drains 100 ms so later expects only see new
     * messages.
     */
    private static StubClient init(String name) throws Exception {
        StubClient c = login(name);
        c.send(12);
        c.expect(314);
        c.drain(100);
        return c;
    }

    @Test
    void buddiesTalkInviteFollowAndSeeLogout() throws Exception {
        int a = addUser("msa"), b = addUser("msb"), c = addUser("msc"), d = addUser("msd");
        // a–b and c–a are accepted buddies; d's row with 0 is a pending request to a.
        sql("INSERT INTO user_imbuddies VALUES (?,?,1),(?,?,1),(?,?,0)", a, b, c, a, d, a);
        sql("UPDATE users SET lastonline='2000-01-01' WHERE id=?", a);
        // msb logs in first so it can see msa come online.
        StubClient cb = init("msb"), ca = login("msa");
        ca.send(12);
        Message m = ca.expect(12);
        for (int i = 0; i < 4; i++) m.readInt();
        assertEquals(2, m.readInt());
        m = ca.expect(314);
        assertEquals(1, m.readInt());
        m.readInt();
        assertEquals(d, m.readInt());
        assertEquals("msd", m.readStr());
        assertEquals("msa came online.", cb.expect(161).readStr());

        ca.send(15);
        m = ca.expect(13);
        m.readInt();
        assertEquals(2, m.readInt());

        ca.send(33, b, "hi");
        m = cb.expect(134);
        assertEquals(a, m.readInt());
        assertEquals("hi", m.readStr());
        ca.send(33, c, "hi");
        m = ca.expect(261);
        // c never logs in, so a message to c gets 261 with 5 and c's id; to d, only pending, it
        // gets 6.
        assertEquals(5, m.readInt());
        assertEquals(c, m.readInt());
        ca.send(33, d, "hi");
        assertEquals(6, ca.expect(261).readInt());

        ca.send(262, b);
        // b is in no room yet, giving 349 with 2; once b enters, 286 names the room.
        assertEquals(2, ca.expect(349).readInt());
        int roomId = room(b);
        enter(cb, roomId);
        ca.send(262, b);
        m = ca.expect(286);
        m.readBool();
        assertEquals(roomId, m.readInt());

        cb.send(34, 1, a, "come");
        m = ca.expect(135);
        assertEquals(b, m.readInt());
        assertEquals("come", m.readStr());

        ca.close();
        assertEquals("msa went offline.", cb.expect(161).readStr());
        // Logout stamps lastonline, replacing the 2000 date set above.
        assertEquals(1, queryInt("SELECT lastonline > NOW() - INTERVAL 10 SECOND FROM users WHERE id=?", a));
        cb.send(12);
        m = cb.expect(12);
        for (int i = 0; i < 5; i++) m.readInt();
        assertEquals(a, m.readInt());
        m.readStr(); m.readBool();
        assertFalse(m.readBool());
        m.readBool(); m.readStr(); m.readBool(); m.readStr();
        // a's entry ends with a last-online time as dd-MM-yyyy HH:mm:ss, expected within 10 s of
        // now.
        long lastOnline = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(m.readStr()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - lastOnline) < 10000, "last online at logout");
        cb.close();
    }

    @Test
    void requestAcceptSearchAndRemove() throws Exception {
        int e = addUser("mse"), f = addUser("msf");
        StubClient ce = init("mse"), cf = init("msf");
        ce.send(39, "msf");
        assertEquals(e, cf.expect(132).readInt());
        cf.send(37, 1, e);
        ce.expect(13);
        assertEquals(1, awaitInt(1, "SELECT accepted FROM user_imbuddies WHERE user_id=? AND user2_id=?", e, f));
        // A reverse pending row is added so the removal can be seen to clear both directions.
        sql("INSERT INTO user_imbuddies VALUES (?,?,0)", f, e);

        ce.send(41, "msf");
        Message m = ce.expect(435);
        assertEquals(1, m.readInt());
        assertEquals(f, m.readInt());

        ce.send(40, 1, f);
        cf.expect(13);
        m = cf.expect(13);
        m.readInt();
        m.readInt();
        // The second 13 carries -1 and then e's id.
        assertEquals(-1, m.readInt());
        assertEquals(e, m.readInt());
        assertEquals(0, awaitInt(0, "SELECT COUNT(*) FROM user_imbuddies WHERE user_id IN (?,?)", e, f));
        ce.close();
        cf.close();
    }
}
