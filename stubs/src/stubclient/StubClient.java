// Stand-in for the game client (another program that this project does not have), for tests and by hand.
package stubclient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/**
 * Sends framed messages ('@' + 2 Base64 chars body length + body) and queues the server's messages
 * (2 Base64 chars id + body + byte 1). A reply ended by byte 0 (the policy XML) is queued with id POLICY.
 */
public class StubClient implements AutoCloseable {
    public static final int POLICY = -1;
    public static final long TIMEOUT = 5000;

    private final Socket socket;
    private final OutputStream out;
    private final LinkedList<Message> queue = new LinkedList<>();
    private boolean closed;

    public StubClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        socket.setTcpNoDelay(true);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "StubClient reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            InputStream in = socket.getInputStream();
            for (int b; (b = in.read()) != -1; ) {
                if (b != 1 && b != 0) {
                    buf.write(b);
                    continue;
                }
                byte[] bytes = buf.toByteArray();
                buf.reset();
                Message msg = b == 0 ? new Message(POLICY, bytes)
                    : new Message(Base64Encoding.decodeInt(Arrays.copyOf(bytes, 2)), Arrays.copyOfRange(bytes, Math.min(2, bytes.length), bytes.length));
                synchronized (queue) { queue.add(msg); queue.notifyAll(); }
            }
        }
        catch (IOException ex) {
            // closed by either side
        }
        synchronized (queue) { closed = true; queue.notifyAll(); }
    }

    public void send(int id, Object... args) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(Base64Encoding.encodeInt(id, 2));
        for (Object arg : args) {
            if (arg instanceof Integer i) body.writeBytes(WireEncoding.encodeInt(i));
            else if (arg instanceof Boolean b) body.writeBytes(WireEncoding.encodeInt(b ? 1 : 0));
            else {
                byte[] s = String.valueOf(arg).getBytes(StandardCharsets.UTF_8);
                body.writeBytes(Base64Encoding.encodeInt(s.length, 2));
                body.writeBytes(s);
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('@');
        frame.writeBytes(Base64Encoding.encodeInt(body.size(), 2));
        frame.writeBytes(body.toByteArray());
        sendRaw(frame.toByteArray());
    }

    public void sendRaw(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** The first queued message with this id (others stay queued), or null after millis. */
    public Message poll(int id, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (queue) {
            while (true) {
                for (Iterator<Message> it = queue.iterator(); it.hasNext(); ) {
                    Message msg = it.next();
                    if (msg.id == id) { it.remove(); return msg; }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0 || closed) return null;
                queue.wait(left);
            }
        }
    }

    public Message expect(int id) throws InterruptedException {
        Message msg = poll(id, TIMEOUT);
        if (msg == null) {
            synchronized (queue) {
                throw new AssertionError("no message " + id + " within " + TIMEOUT + " ms" + (closed ? " (connection closed)" : "") + "; queued: " + queue);
            }
        }
        return msg;
    }

    public boolean receives(int id, long millis) throws InterruptedException {
        return poll(id, millis) != null;
    }

    /** Waits millis, then takes every queued message. */
    public List<Message> drain(long millis) throws InterruptedException {
        Thread.sleep(millis);
        synchronized (queue) {
            List<Message> all = new ArrayList<>(queue);
            queue.clear();
            return all;
        }
    }

    public boolean closedByServer(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (queue) {
            for (long left = millis; !closed && left > 0; left = end - System.currentTimeMillis())
                queue.wait(left);
            return closed;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static final class Message {
        public final int id;
        public final byte[] body;
        private int pos;

        public Message(int id, byte[] body) { this.id = id; this.body = body; }

        public int readInt() {
            int[] r = WireEncoding.decodeInt(Arrays.copyOfRange(body, pos, body.length));
            pos += r[1];
            return r[0];
        }

        public boolean readBool() { return readInt() == 1; }

        /** Text up to the next byte 2. */
        public String readStr() {
            int end = pos;
            while (end < body.length && body[end] != 2) end++;
            String s = new String(body, pos, end - pos, StandardCharsets.UTF_8);
            pos = Math.min(end + 1, body.length);
            return s;
        }

        @Override
        public String toString() { return id + " " + readable(body); }
    }

    public static String readable(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if ((b >= 0 && b < 32) || b == 127) sb.append('[').append(b).append(']');
            else sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /** Args: host port. Each stdin line: message id, then args (i:5 or 5 = int, b:true = bool, s:text, word or "quoted text" = string). */
    public static void main(String[] args) throws Exception {
        StubClient client = new StubClient(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 1337);
        Thread printer = new Thread(() -> {
            try {
                while (true) {
                    for (Message msg : client.drain(100)) System.out.println("<< " + msg);
                    if (client.closedByServer(0)) { System.out.println("-- connection closed"); System.exit(0); }
                }
            }
            catch (InterruptedException ex) { }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            List<Object> parts = new ArrayList<>();
            Matcher m = TOKEN.matcher(line);
            while (m.find()) {
                String t = m.group(2);
                if (t == null) parts.add(m.group(1));
                else if (t.startsWith("i:")) parts.add(Integer.parseInt(t.substring(2)));
                else if (t.startsWith("b:")) parts.add(Boolean.parseBoolean(t.substring(2)));
                else if (t.startsWith("s:")) parts.add(t.substring(2));
                else if (t.matches("-?\\d+")) parts.add(Integer.parseInt(t));
                else parts.add(t);
            }
            if (parts.isEmpty()) continue;
            if (!(parts.get(0) instanceof Integer id)) { System.out.println("-- first word must be the message id"); continue; }
            client.send(id, parts.subList(1, parts.size()).toArray());
            System.out.println(">> " + line);
        }
        Thread.sleep(500);
        client.close();
    }
}
