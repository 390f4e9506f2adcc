package org.obrarix.testutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.sessions.Session;

import stubclient.StubClient;

/**
 * One real server per test JVM, on database obrarix_test made from db/obrarix.sql and on free ports.
 */
public final class TestServer {
    public static final String DB_URL = "jdbc:mariadb://localhost:3306/";
    /** -Dtest.db=NAME gives a run its own database. */
    public static final String DB_NAME = System.getProperty("test.db", "obrarix_test");
    public static final String FIGURE = "hd-180-1.ch-210-66.lg-270-82.sh-290-91";
    /** The repository root (surefire runs there). */
    public static final Path ROOT = findRoot();

    public static int port, remotePort;
    private static boolean started;
    private static Connection conn;

    private TestServer() {}

    public static synchronized void start() throws Exception {
        if (started) return;
        try (Connection c = DriverManager.getConnection(DB_URL, "obrarix", "obrarix"); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB_NAME);
            st.execute("CREATE DATABASE " + DB_NAME + " CHARACTER SET utf8mb4");
            st.execute("USE " + DB_NAME);
            for (String sql : statements(Files.readString(ROOT.resolve("db/obrarix.sql"))))
                st.execute(sql);
        }
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            port = tcp.getLocalPort();
            remotePort = udp.getLocalPort();
        }
        StringBuilder props = new StringBuilder();
        for (String line : Files.readAllLines(ROOT.resolve("obrarix.properties"))) {
            if (line.startsWith("db.url=")) line = "db.url=" + DB_URL + DB_NAME;
            else if (line.startsWith("net.portnumber=")) line = "net.portnumber=" + port;
            else if (line.startsWith("remote.portnumber=")) line = "remote.portnumber=" + remotePort;
            props.append(line).append('\n');
        }
        Path file = ROOT.resolve("target/" + DB_NAME + ".properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, props);
        assertTrue(ObraRix.createInstance(file.toString()).start(), "server start");
        started = true;
    }

    /** Splits a script on ';' at line ends, leaving out whole-line '--' comments. */
    static List<String> statements(String script) {
        List<String> list = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("--")) continue;
            cur.append(line).append('\n');
            if (t.endsWith(";")) {
                list.add(cur.substring(0, cur.lastIndexOf(";")));
                cur.setLength(0);
            }
        }
        if (!cur.toString().isBlank()) list.add(cur.toString());
        return list;
    }

    private static PreparedStatement prepare(String sql, Object... params) throws Exception {
        start();
        if (conn == null || !conn.isValid(2))
            conn = DriverManager.getConnection(DB_URL + DB_NAME, "obrarix", "obrarix");
        PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
        return st;
    }

    /** Runs a statement; returns the generated key when there is one, else the update count. */
    public static synchronized int sql(String sql, Object... params) throws Exception {
        try (PreparedStatement st = prepare(sql, params)) {
            int count = st.executeUpdate();
            ResultSet keys = st.getGeneratedKeys();
            return keys.next() ? keys.getInt(1) : count;
        }
    }

    /** First column of the first row; null when there is no row. */
    public static synchronized String queryString(String sql, Object... params) throws Exception {
        try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** First column of the first row; 0 when there is no row or it is NULL. */
    public static int queryInt(String sql, Object... params) throws Exception {
        String s = queryString(sql, params);
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** The server saves many changes through a queue: polls queryInt up to 5 s until it gives expected; returns the last value. */
    public static int awaitInt(int expected, String sql, Object... params) throws Exception {
        long end = System.currentTimeMillis() + StubClient.TIMEOUT;
        int value;
        while ((value = queryInt(sql, params)) != expected && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return value;
    }

    /** A user with role 1, 100 credits and auth ticket "ticket-" + username; returns the id. */
    public static int addUser(String username) throws Exception {
        start();
        return sql("INSERT INTO users (username, auth_ticket, role_id, credits, figure, motto, gender) VALUES (?, ?, 1, 100, ?, '', 'M')",
            username, "ticket-" + username, FIGURE);
    }

    /** A connected client that logged in as username (AuthenticationOK received); adds the user if missing. */
    public static StubClient login(String username) throws Exception {
        start();
        if (queryString("SELECT id FROM users WHERE username=?", username) == null) addUser(username);
        StubClient client = new StubClient("127.0.0.1", port);
        client.send(415, "ticket-" + username);
        client.expect(3);
        return client;
    }

    /** A guest room of model_a owned by the user; returns its id. */
    public static int room(int ownerId) throws Exception {
        return sql("INSERT INTO rooms (owner_id, name, model_name) VALUES (?, 'room', 'model_a')", ownerId);
    }

    /** Opens the room and enters it; returns once Users (28) arrived. */
    public static StubClient enter(StubClient client, int roomId) throws Exception {
        client.send(391, roomId, "");
        client.expect(69);
        client.send(126);
        client.expect(28);
        return client;
    }

    /** The user's online session, or null. */
    public static Session session(String username) {
        return ObraRix.getInstance().getSessionMgr().getSessionByUsername(username);
    }

    /** Sends one remote command datagram from loopback. */
    public static void sendUdp(String line) throws Exception {
        byte[] data = line.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), remotePort));
        }
    }

    private static Path findRoot() {
        Path dir = Path.of("").toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("db/obrarix.sql"))) dir = dir.getParent();
        return dir != null ? dir : Path.of("").toAbsolutePath();
    }
}
