/*
 * Types :about, :stats and :help as room chat through stub clients and reads each reply from
 * message 810. Two users, with roles 1 and 2, each enter a new room of their own, so :stats must
 * count 2 users online and 2 room instances. Only the role 2 user's :help lists :motd.
 */
package mod_pribelix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** :about, :stats and :help typed as room chat; :help lists only what the role may run. */
class ChatCommandsTest {
    private static String say(StubClient c, String text) throws Exception {
        c.send(52, text);
        StubClient.Message m = c.expect(810);
        // The reply body starts with a bool; it is skipped, and only the text after it is
        // returned.
        m.readBool();
        return m.readStr();
    }

    private static StubClient inRoom(String name, int role) throws Exception {
        int id = TestServer.addUser(name);
        TestServer.sql("UPDATE users SET role_id=? WHERE id=?", role, id);
        return TestServer.enter(TestServer.login(name), TestServer.room(id));
    }

    @Test
    void aboutStatsAndHelp() throws Exception {
        try (StubClient user = inRoom("chat_user", 1); StubClient admin = inRoom("chat_admin", 2)) {
            String about = say(user, ":about");
            assertTrue(about.startsWith(ObraRix.getInstance().versionString()), about);
            // Each module must appear as "* mod_" plus its name; for pribelix and prineno, the
            // text right after the name is checked too.
            for (String mod : new String[] { "pribelix\r", "prineno (no MOTD set)\r", "peltelio", "garroria", "pritarex", "renmetor", "velvotec", "welrevan" })
                assertTrue(about.contains("* mod_" + mod), mod + " in " + about);

            String stats = say(user, ":stats");
            assertTrue(stats.contains("There are 2 user(s) online") && stats.contains("2 room instance(s) loaded"), stats);

            String help = say(user, ":help");
            for (String cmd : new String[] { ":about\t\t", ":help\t\t", ":stats\t\t" })
                assertTrue(help.contains(cmd), cmd + " in " + help);
            assertFalse(help.contains(":motd"), help);
            assertTrue(say(admin, ":help").contains(":motd\t\t"));
        }
    }
}
