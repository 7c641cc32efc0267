/*
 * Stand-in for the report collector, the server the reports are posted to (the addresses in
 * PublicConfig are never called: kctrl.dat in the app's files dir points the reports here).
 * A small HTTP server on a loopback port. It checks each posted packet's header as InfocManager
 * writes it (little endian: short length of the whole packet, version, client type, short record
 * count, int CRC32 of the bytes after the 10-byte header) and answers in HttpPoster.PostResult's
 * form, "[common]", "result=1" or "result=0" for a bad packet, and "time=" its own time in seconds.
 * Start: java -cp target/classes collector.CollectorServer [port]   (port 8765 by default)
 */
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class CollectorServer {

    private final HttpServer server;
    private final List<byte[]> packets = new ArrayList<>();

    public CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public CollectorServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The valid packets received so far, oldest first. */
    public synchronized List<byte[]> getPackets() {
        return new ArrayList<>(packets);
    }

    public static boolean isValid(byte[] packet) {
        if (packet.length < 10) {
            return false;
        }
        ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        CRC32 crc = new CRC32();
        crc.update(packet, 10, packet.length - 10);
        return header.getShort(0) == (short) packet.length && header.getInt(6) == (int) crc.getValue();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        boolean valid = "POST".equals(exchange.getRequestMethod()) && isValid(body);
        if (valid) {
            synchronized (this) {
                packets.add(body);
            }
        }
        System.out.println("collector: " + body.length + " bytes, " + (valid ? "valid" : "bad") + " packet");
        byte[] answer = ("[common]\r\nresult=" + (valid ? 1 : 0) + "\r\ntime=" + System.currentTimeMillis() / 1000L + "\r\n")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new CollectorServer(port).start();
        System.out.println("collector: listening on http://127.0.0.1:" + port + "/");
    }
}
