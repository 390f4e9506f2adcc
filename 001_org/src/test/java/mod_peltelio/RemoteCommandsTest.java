/*
 * Sends remote commands as UDP datagrams and checks their effects on stub clients, sessions and
 * the moderation_supportlog table. The first test covers alerts, broadcasts, balance and inventory
 * refresh and kicks on the shared test server; SHUTDOWN runs against a child process with its own
 * ports, so the shared server keeps running.
 */
package mod_peltelio;

import static org.junit.jupiter.api.Assertions.*;

import java.net.*;
import java.nio.file.*;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.obrarix.ObraRix;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The eight remote commands over UDP from loopback; a payload with too few fields changes nothing. */
class RemoteCommandsTest {
    /**
     * Waits until exactly one log row with this type, target and message exists, its extra_info
     * starting with "via remote"; returns the count awaited.
     */
    private static int log(String type, int targetId, String message) throws Exception {
        return TestServer.awaitInt(1, "SELECT COUNT(*) FROM moderation_supportlog WHERE type=? AND target_id=? AND message=? AND extra_info LIKE 'via remote%'", type, targetId, message);
    }

    @Test
    void commandsReachUsersAndRooms() throws Exception {
        int aId = TestServer.addUser("rc_a"), roomId = TestServer.room(aId);
        try (StubClient a = TestServer.enter(TestServer.login("rc_a"), roomId); StubClient b = TestServer.enter(TestServer.login("rc_b"), roomId)) {
            // These three lack the message field: none may alert, stop the server or be logged.
            TestServer.sendUdp("ALERT 1\t" + aId);
            TestServer.sendUdp("SERVCAST 1");
            TestServer.sendUdp("SHUTDOWN 1\t0");
            assertFalse(a.receives(161, 500));
            assertTrue(ObraRix.getInstance().alive());
            assertEquals(0, TestServer.queryInt("SELECT COUNT(*) FROM moderation_supportlog WHERE target_id=? AND type='useralert'", aId));

            TestServer.sendUdp("ALERT 1\t" + aId + "\tHi\tyou");
            // Fields after the target stay whole, tab included.
            assertEquals("Hi\tyou", a.expect(161).readStr());
            assertEquals(1, log("useralert", aId, "Hi\tyou"));
            TestServer.sendUdp("SERVCAST 1\tTo all");
            assertEquals("To all", a.expect(161).readStr());
            assertEquals("To all", b.expect(161).readStr());
            // A server-wide cast is logged with target 0.
            assertEquals(1, log("servcast", 0, "To all"));
            TestServer.sendUdp("ROOMALERT 1\t" + roomId + "\tRoom hi");
            assertEquals("Room hi", a.expect(161).readStr());
            assertEquals("Room hi", b.expect(161).readStr());
            assertEquals(1, log("roomalert", roomId, "Room hi"));

            // Credits change only in the database; USERBALANCE must push the new value.
            TestServer.sql("UPDATE users SET credits=777 WHERE id=?", aId);
            TestServer.sendUdp("USERBALANCE " + aId);
            assertEquals("777.0", a.expect(6).readStr());
            // Item row inserted directly; after INVENTORY the session must hold it.
            int item = TestServer.sql("INSERT INTO items (owner_id, definition_id) VALUES (?, (SELECT MIN(id) FROM item_definitions))", aId);
            TestServer.sendUdp("INVENTORY " + aId);
            a.expect(101);
            assertNotNull(TestServer.session("rc_a").getItemInventory().getItem(item));

            // The issuer stays in the room.
            TestServer.sendUdp("ROOMKICK " + aId + "\t" + roomId + "\tClosed");
            b.expect(18);
            assertEquals("Closed", b.expect(161).readStr());
            assertNotNull(TestServer.session("rc_a").getRoomUser());
            assertEquals(1, log("roomkick", roomId, "Closed"));
            TestServer.sendUdp("KICK 1\t" + aId + "\tOut");
            a.expect(18);
            assertEquals("Out", a.expect(161).readStr());
            assertEquals(1, log("userkick", aId, "Out"));
        }
    }

    /** SHUTDOWN stops the server it reaches, so it goes to a second server in its own process. */
    @Test
    void shutdownStopsTheServer() throws Exception {
        TestServer.start();
        Path dir = Files.createTempDirectory("shutdown");
        Files.createSymbolicLink(dir.resolve("modules"), TestServer.ROOT.resolve("modules"));
        int port = TestServer.remotePort + 7;
        String props = Files.readString(TestServer.ROOT.resolve("target/" + TestServer.DB_NAME + ".properties"));
        // Copies the test server's properties, moving the remote and game ports to two new ones so
        // both servers can run at once; each match needs '=' before and a line break after the
        // value.
        Files.writeString(dir.resolve("obrarix.properties"), props.replace("=" + TestServer.remotePort + "\n", "=" + port + "\n").replace("=" + TestServer.port + "\n", "=" + (port + 1) + "\n"));
        Path out = dir.resolve("out");
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "org.obrarix.ConsoleFrontend")
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        p.getOutputStream().close();
        // Polls the output up to 300 times every 50 ms, about 15 s, for the start line.
        for (int i = 0; i < 300 && !Files.readString(out).contains("Started in"); i++) Thread.sleep(50);
        byte[] data = "SHUTDOWN 1\t0\tBye".getBytes();
        try (DatagramSocket udp = new DatagramSocket()) { udp.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port)); }
        // Exit code 0 within 20 s is required; the child's output is the failure message.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0, Files.readString(out));
        // The child reads the same properties and so the same database, which is why its log row
        // shows here.
        assertEquals(1, log("shutdown", 0, "Bye"));
    }
}
