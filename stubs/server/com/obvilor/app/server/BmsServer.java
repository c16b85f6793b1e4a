// Stand-in for the management server, which commands BMS devices through the app: it listens on
// 127.0.0.1, takes the app's TCP connection, checks and parses its frames, answers login (0x01)
// and heartbeat (0x02) with all-zero TLV results (or a failed login when failLogin is set),
// records and prints every frame, and on request sends a read (0x03), also with a wrong sum, or a
// pass-through (0x00), or drops the app's connection, also in the middle of a frame.
// Frame: 68 | address(6) time(6, BCD yyMMddHHmmss) sequence command length(2, big-endian) |
// data | sum (low 8 bits of address..data) | 16.
package com.obvilor.app.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BmsServer implements AutoCloseable {
    /** One frame received from the app, checksum already verified. */
    public record Frame(byte[] address, int sequence, int command, byte[] data) {
        /** The data as TLV groups (tag, 1-byte length, value), in order; null if it is not TLV. */
        public Map<Integer, byte[]> groups() {
            Map<Integer, byte[]> groups = new LinkedHashMap<>();
            for (int i = 0, end; i < data.length; i = end) {
                end = i + 2 > data.length ? Integer.MAX_VALUE : i + 2 + (data[i + 1] & 0xFF);
                if (end > data.length) return null;
                groups.put(data[i] & 0xFF, Arrays.copyOfRange(data, i + 2, end));
            }
            return groups;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("%s cmd %02X seq %02X len %d",
                    hex(address), command, sequence, data.length));
            Map<Integer, byte[]> groups = command >= 1 && command <= 3 && data.length > 0 ? groups() : null;
            if (groups != null) {
                sb.append(" groups");
                groups.forEach((tag, value) -> sb.append(String.format(" %02X(%d)", tag, value.length)));
            } else if (data.length > 0) {
                sb.append(" data ").append(hex(data));
            }
            return sb.toString();
        }
    }

    /** Set to answer login with a non-zero (failed) result. */
    public volatile boolean failLogin;
    /** Every frame received, in order. */
    public final List<Frame> frames = Collections.synchronizedList(new ArrayList<>());

    private final Set<Frame> awaited = new HashSet<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private volatile OutputStream lastOut;
    private volatile byte[] lastAddress;
    private final AtomicInteger sequence = new AtomicInteger();

    public BmsServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        thread(this::acceptLoop, "bms-server-accept");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Sends a read (0x03) of the given groups, 0x2A to 0x2E, to the app that last sent a frame. */
    public void sendRead(byte... groups) throws IOException {
        send(lastOut, lastAddress, 0x03, groups);
    }

    /** Sends a read whose sum is one off, as a line fault would leave it. */
    public void sendCorruptRead(byte... groups) throws IOException {
        send(lastOut, lastAddress, 0x03, groups, 1);
    }

    /** Sends a pass-through (0x00) carrying a whole BMS frame, CRC included. */
    public void sendPassThrough(byte[] bmsFrame) throws IOException {
        send(lastOut, lastAddress, 0x00, bmsFrame);
    }

    /** Drops the app's connection, as a lost link; if midFrame, after a frame's marker and address. */
    public void drop(boolean midFrame) throws IOException {
        if (midFrame) {
            synchronized (lastOut) {
                lastOut.write(0x68);
                lastOut.write(lastAddress);
                lastOut.flush();
            }
        }
        for (Socket client : clients) client.close();
    }

    /** The first recorded frame with this command not yet returned by await, or null on timeout. */
    public Frame await(int command, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (frames) {
            while (true) {
                for (Frame frame : frames) {
                    if (frame.command == command && awaited.add(frame)) return frame;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                frames.wait(left);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) client.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                System.out.println("app connected from " + client.getRemoteSocketAddress());
                thread(() -> readLoop(client), "bms-server-read");
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void readLoop(Socket client) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try (InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            for (int n; (n = in.read(chunk)) != -1; ) {
                pending.write(chunk, 0, n);
                byte[] buf = pending.toByteArray();
                int at = 0;
                while (true) {
                    while (at < buf.length && buf[at] != 0x68) at++;
                    if (buf.length - at < 17) break;
                    int total = (((buf[at + 15] & 0xFF) << 8) | (buf[at + 16] & 0xFF)) + 19;
                    if (buf.length - at < total) break;
                    boolean whole = buf[at + total - 1] == 0x16; // if not, look for the next 0x68
                    if (whole) handle(Arrays.copyOfRange(buf, at, at + total), out);
                    at += whole ? total : 1;
                }
                pending.reset();
                pending.write(buf, at, buf.length - at);
            }
        } catch (IOException e) {
            // the app went away or close() was called
        }
        clients.remove(client);
        System.out.println("app disconnected");
    }

    private void handle(byte[] raw, OutputStream out) throws IOException {
        if (sum(raw, 1, raw.length - 2) != raw[raw.length - 2]) {
            System.out.println("dropped (bad sum): " + hex(raw));
            return;
        }
        Frame frame = new Frame(Arrays.copyOfRange(raw, 1, 7), raw[13] & 0xFF, raw[14] & 0xFF,
                Arrays.copyOfRange(raw, 17, raw.length - 2));
        lastOut = out;
        lastAddress = frame.address;
        System.out.println("got " + frame);
        synchronized (frames) {
            frames.add(frame);
            frames.notifyAll();
        }
        if (frame.command == 0x01 || frame.command == 0x02) {
            // The app counts the reply as success when every TLV value in it is zero.
            Map<Integer, byte[]> groups = frame.groups();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int tag : groups == null || groups.isEmpty() ? Set.of(0) : groups.keySet()) {
                reply.write(new byte[]{(byte) tag, 1, (byte) (frame.command == 0x01 && failLogin ? 1 : 0)});
            }
            send(out, frame.address, frame.command, reply.toByteArray());
        }
    }

    private void send(OutputStream out, byte[] address, int command, byte[] data) throws IOException {
        send(out, address, command, data, 0);
    }

    private void send(OutputStream out, byte[] address, int command, byte[] data, int sumError) throws IOException {
        if (out == null) throw new IllegalStateException("no frame from the app yet");
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x68);
        frame.write(address);
        for (int i = 0; i < 12; i += 2) frame.write(Integer.parseInt(time.substring(i, i + 2), 16));
        frame.write(0x60 | (sequence.getAndIncrement() & 0x0F)); // down, single frame; count in low bits
        frame.write(command);
        frame.write(data.length >> 8);
        frame.write(data.length);
        frame.write(data);
        byte[] bytes = frame.toByteArray();
        frame.write(sum(bytes, 1, bytes.length) + sumError);
        frame.write(0x16);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
        System.out.println("sent " + hex(frame.toByteArray()));
    }

    private static byte sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) sum += bytes[i] & 0xFF;
        return (byte) sum;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }

    private static byte[] unhex(String text) {
        String s = text.replaceAll("\\s", "");
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd number of hex digits");
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static void thread(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws IOException {
        try (BmsServer server = new BmsServer(args.length > 0 ? Integer.parseInt(args[0]) : 20000)) {
            System.out.println("listening on 127.0.0.1:" + server.getPort());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split("\\s+", 2);
                try {
                    if (words[0].equals("read") && words.length > 1) server.sendRead(unhex(words[1]));
                    else if (words[0].equals("pass") && words.length > 1) server.sendPassThrough(unhex(words[1]));
                    else if (!words[0].isEmpty()) System.out.println("commands: read 2B 2C | pass <hex frame> | quit");
                } catch (RuntimeException | IOException e) {
                    System.out.println("not sent: " + e.getMessage());
                }
            }
        }
    }
}
