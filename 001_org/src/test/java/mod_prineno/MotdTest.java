/*
 * Tests the message of the day module: a plain user's command is treated as chat, an admin's sets
 * or clears the text, stored in system_moduleconfig and shown to later logins; status() reads the
 * module's status string.
 */
package mod_prineno;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The message of the day: shown at login when set; :motd sets it with the fuse_motd right. */
class MotdTest {
    private static String status() {
        return ObraRix.getInstance().getModMgr().getLoadedModules().get("mod_prineno");
    }

    @Test
    void motdAtLoginAndSetOnlyWithTheRight() throws Exception {
        int userId = TestServer.addUser("motd_user"), adminId = TestServer.addUser("motd_admin");
        TestServer.sql("UPDATE users SET role_id=2 WHERE id=?", adminId);
        try (StubClient user = TestServer.enter(TestServer.login("motd_user"), TestServer.room(userId));
             StubClient admin = TestServer.enter(TestServer.login("motd_admin"), TestServer.room(adminId))) {
            // Nothing is set yet, so no 810 at login.
            assertFalse(user.receives(810, 300));

            user.send(52, ":motd Hacked");
            user.expect(24); // said as chat
            assertEquals("no MOTD set", status());

            admin.send(52, ":motd Welcome!");
            assertEquals("Message of the day set.", admin.expect(161).readStr());
            assertEquals("MOTD set", status());
            assertEquals(1, TestServer.awaitInt(1, "SELECT COUNT(*) FROM system_moduleconfig WHERE module='mod_prineno' AND `key`='message' AND `value`='Welcome!'"));
            // A login after the change must get 810: a boolean, then the text.
            try (StubClient late = TestServer.login("motd_late")) {
                StubClient.Message m = late.expect(810);
                m.readBool();
                assertEquals("Welcome!", m.readStr());
            }

            // With no text the command clears the message.
            admin.send(52, ":motd");
            admin.expect(161);
            assertEquals("no MOTD set", status());
        }
    }
}
