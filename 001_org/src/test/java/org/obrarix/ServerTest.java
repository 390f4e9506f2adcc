package org.obrarix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.obrarix.registries.RemoteCmdRegistry;
import org.obrarix.testutil.TestServer;

import stubclient.StubClient;

/** The server's jobs: start, console, policy answer, blacklist, pre-login filter and remote commands. */
class ServerTest {
    /** Runs ConsoleFrontend in its own folder with the given database URL, feeding it the console lines. */
    private static String runConsole(String dbUrl, String input, int expectedExit) throws Exception {
        TestServer.start();
        Path dir = Files.createTempDirectory("obrarix");
        List<String> props = new ArrayList<>();
        for (String line : Files.readAllLines(TestServer.ROOT.resolve("obrarix.properties"))) {
            if (line.startsWith("db.url=")) line = "db.url=" + dbUrl;
            else if (line.startsWith("net.portnumber=")) line = "net.portnumber=" + (TestServer.port + 1);
            else if (line.startsWith("remote.portnumber=")) line = "remote.portnumber=" + (TestServer.remotePort + 1);
            props.add(line);
        }
        Files.write(dir.resolve("obrarix.properties"), props);
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "org.obrarix.ConsoleFrontend")
            .directory(dir.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes());
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(expectedExit, p.waitFor(), out);
        return out;
    }

    @Test
    void startsAndGreetsClients() throws Exception {
        TestServer.start();
        assertTrue(ObraRix.getInstance().alive());
        try (StubClient client = new StubClient("127.0.0.1", TestServer.port)) {
            client.expect(0); // Hello
        }
    }

    @Test
    void databaseDownStopsWithExitCode1() throws Exception {
        String out = runConsole("jdbc:mariadb://127.0.0.1:1/obrarix", "", 1);
        assertTrue(out.contains("Connection failed."), out);
    }

    @Test
    void consoleCommands() throws Exception {
        String out = runConsole(TestServer.DB_URL + TestServer.DB_NAME, "help\nstats\nmodules\nreloadprops\nreloadblacklist\nmemclean\n"
            + "encode wire 4\nencode base64 65\ndecode wire M\ndecode base64 @A\nfoo\nshutdown 0 bye\n", 0);
        for (String expected : new String[] { "- memclean - Runs the JVM garbagecollector", "Server uptime: 0 day(s)",
            "Begin of module list:", "End of module list.", "properties.", "blacklisted IP(s).", "JVM GC executed.",
            "WireEncoding.encodeInt(4) = PA", "Base64Encoding.encodeInt(65) = AA", "WireEncoding.decodeInt(M) = -1",
            "Base64Encoding.decodeInt(@A) = 1", "Unknown command 'foo'", "Shutdown sequence completed." })
            assertTrue(out.contains(expected), expected + " in:\n" + out);
    }

    @Test
    void policyForNonFramedConnections() throws Exception {
        TestServer.start();
        try (StubClient client = new StubClient("127.0.0.1", TestServer.port)) {
            client.sendRaw("<policy-file-request/>\0".getBytes());
            String xml = StubClient.readable(client.expect(StubClient.POLICY).body);
            assertTrue(xml.contains("to-ports=\"" + TestServer.port + "\""), xml);
            client.send(206);
            client.expect(257);
        }
    }

    @Test
    void byteOneBlacklistsTheAddress() throws Exception {
        TestServer.start();
        try (StubClient client = new StubClient("127.0.0.1", TestServer.port)) {
            client.expect(0);
            client.send(206, "a\u0001b");
            assertTrue(client.closedByServer(StubClient.TIMEOUT));
        }
        try {
            assertEquals(1, TestServer.awaitInt(1, "SELECT COUNT(*) FROM server_ipblacklist WHERE ip='127.0.0.1' AND info='MSG_EOF'"));
            try (StubClient refused = new StubClient("127.0.0.1", TestServer.port)) {
                assertTrue(refused.closedByServer(StubClient.TIMEOUT));
                assertFalse(refused.receives(0, 100));
            }
        }
        finally {
            TestServer.sql("DELETE FROM server_ipblacklist");
            ObraRix.getInstance().getNetMgr().reloadBlacklist();
        }
    }

    @Test
    void onlySessionParamsAndLoginBeforeLogin() throws Exception {
        TestServer.start();
        try (StubClient client = new StubClient("127.0.0.1", TestServer.port)) {
            client.send(7);
            client.sendRaw("@@".getBytes()); // 206 with its header split across two reads
            Thread.sleep(200);
            client.sendRaw("BCN".getBytes());
            client.expect(257);
            assertFalse(client.receives(5, 300));
        }
    }

    @Test
    void remoteCommandsReachTheirHandler() throws Exception {
        TestServer.start();
        List<String> payloads = new ArrayList<>();
        RemoteCmdRegistry.register("TESTCMD", payload -> { synchronized (payloads) { payloads.add(payload); } });
        try {
            TestServer.sendUdp("NOSUCHCMD 1");
            TestServer.sendUdp("TESTCMD 1\thello there");
            long end = System.currentTimeMillis() + StubClient.TIMEOUT;
            while (payloads.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            assertEquals(List.of("1\thello there"), payloads);
            assertTrue(Files.readString(TestServer.ROOT.resolve("obrarix.log")).contains("Unknown command 'NOSUCHCMD'. Command ignored."));
        }
        finally {
            RemoteCmdRegistry.unregister("TESTCMD");
        }
    }
}
