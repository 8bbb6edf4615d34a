/*
 * Stand-in for the app's backend web service (the /Service/rest/device/ endpoints that NetworkAdapter
 * calls), used because that server cannot be had here. It listens on 127.0.0.1 and answers in the
 * binary form the app's parsers read: a status byte, then the server time (u4 seconds) on success
 * or two UTF strings (message, additional data) on failure, then the endpoint's body.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    public static final String PATH = "/Service/rest/device/";
    /** The key the app signs with (SignatureUtil). */
    public static String signatureKey = "SIGNATURE_KEY_PLACEHOLDER";

    /** Requests from an app version code below this get code 2 with outdatedMessage. */
    public volatile int minimumVersion;
    public volatile String outdatedMessage = "A new version is available, please update.";
    /** Stored consumers: the decoded request parameters (sig left out) plus "op", the endpoint. */
    public final List<Map<String, String>> consumers = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Reported incidents: {device id, type, value, isSuper, start, end, lat, lng, endLat, endLng, snooze}. */
    public final List<String[]> incidents = Collections.synchronizedList(new ArrayList<String[]>());
    /** Device id ("*" for any other device) to the settings (key to value) served with ReportEvents. */
    public final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    /** Device id ("*" for any other device) to {beacon id, beacon MAC, source-of-data id}. */
    public final Map<String, String[]> beacons = new ConcurrentHashMap<>();
    /** Devices added by AddDevice: device id to user. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();

    private final HttpServer server;

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads minimumVersion, outdatedMessage, settings.DEVICE.KEY=value and beacon.DEVICE=id,mac,source. */
    public void load(Properties p) {
        for (String name : p.stringPropertyNames()) {
            String value = p.getProperty(name);
            if (name.equals("minimumVersion")) {
                minimumVersion = Integer.parseInt(value);
            } else if (name.equals("outdatedMessage")) {
                outdatedMessage = value;
            } else if (name.startsWith("settings.")) {
                int dot = name.lastIndexOf('.');
                settings.computeIfAbsent(name.substring(9, dot), d -> new LinkedHashMap<>()).put(name.substring(dot + 1), value);
            } else if (name.startsWith("beacon.")) {
                beacons.put(name.substring(7), value.split(",", -1));
            }
        }
    }

    /** Usage: BackendStub [port] [config.properties] */
    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            Properties p = new Properties();
            try (FileReader reader = new FileReader(args[1])) {
                p.load(reader);
            }
            stub.load(p);
        }
        System.out.println("Backend stand-in on http://127.0.0.1:" + stub.getPort() + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring(PATH.length());
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, List<String>> params = decode(query);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            answer(op, params, out);
        } catch (IllegalArgumentException e) {
            bytes.reset();
            out.writeByte(1);
            out.writeUTF(e.getMessage());
            out.writeUTF("");
        }
        exchange.sendResponseHeaders(200, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    private synchronized void answer(String op, Map<String, List<String>> params, DataOutputStream out) throws IOException {
        boolean signed = op.equals("RegisterConsumer") || op.equals("RegisterFacebookConsumer") || op.equals("ReportEvents");
        if (signed && !sign(params).equalsIgnoreCase(get(params, "sig"))) {
            throw new IllegalArgumentException("Invalid signature");
        }
        String version = get(params, "v");
        if (!version.matches("a-?\\d+")) {
            throw new IllegalArgumentException("Invalid version");
        }
        if (Integer.parseInt(version.substring(1)) < minimumVersion) {
            out.writeByte(2);
            out.writeUTF(outdatedMessage);
            out.writeUTF("");
            return;
        }
        String device = get(params, "d");
        Map<String, String> consumer = new HashMap<>();
        for (String key : params.keySet()) {
            consumer.put(key, get(params, key));
        }
        consumer.remove("sig");
        consumer.put("op", op);
        if (op.equals("RegisterConsumer")) {
            synchronized (consumers) {
                for (Map<String, String> c : consumers) {
                    if (op.equals(c.get("op")) && get(params, "n").equalsIgnoreCase(c.get("n"))) {
                        out.writeByte(4);
                        out.writeUTF("Nickname already exists");
                        out.writeUTF("");
                        return;
                    }
                }
            }
            consumers.add(consumer);
            success(out);
        } else if (op.equals("RegisterFacebookConsumer")) {
            // A social id registers once; registering it again replaces the stored consumer.
            consumers.removeIf(c -> op.equals(c.get("op")) && get(params, "i").equals(c.get("i")));
            consumers.add(consumer);
            success(out);
        } else if (op.equals("ReportEvents")) {
            List<String[]> reported = new ArrayList<>();
            for (String event : get(params, "e").split(";;")) {
                if (event.isEmpty()) {
                    continue;
                }
                String[] fields = (device + "::" + event).split("::", -1);
                if (fields.length != 11) {
                    throw new IllegalArgumentException("Malformed event: " + event);
                }
                reported.add(fields);
            }
            incidents.addAll(reported);
            success(out);
            Map<String, String> served = settings.getOrDefault(device, settings.getOrDefault("*", Collections.<String, String>emptyMap()));
            out.writeByte(served.size());
            for (Map.Entry<String, String> e : served.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeUTF(e.getValue());
            }
            String[] beacon = beacons.getOrDefault(device, beacons.getOrDefault("*", new String[] {"", "", ""}));
            for (String value : beacon) {
                out.writeUTF(value);
            }
        } else if (op.equals("AddDevice")) {
            // The user is a stored consumer's nickname or e-mail.
            String user = get(params, "u");
            synchronized (consumers) {
                if (user.isEmpty() || consumers.stream().noneMatch(c -> user.equals(c.get("n")) || user.equals(c.get("e")))) {
                    out.writeByte(3);
                    out.writeUTF("Invalid login");
                    out.writeUTF("");
                    return;
                }
            }
            devices.put(device, user);
            success(out);
        } else if (op.equals("CheckDeviceExistence")) {
            boolean known = devices.containsKey(device);
            synchronized (consumers) {
                known |= consumers.stream().anyMatch(c -> device.equals(c.get("d")));
            }
            success(out);
            out.writeByte(known ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Unknown service " + op);
        }
    }

    private static void success(DataOutputStream out) throws IOException {
        out.writeByte(0);
        out.writeInt((int) (System.currentTimeMillis() / 1000));
    }

    private static String get(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? "" : values.get(0);
    }

    private static Map<String, List<String>> decode(String query) {
        Map<String, List<String>> params = new HashMap<>();
        for (String segment : query == null ? new String[0] : query.split("&")) {
            int eq = segment.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(segment.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(segment.substring(0, eq), k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    /**
     * The signature the app sends: parameters other than sig with non-blank values, keys and each
     * key's values in descending order, joined as a query string, the key appended, SHA-1 in hex.
     */
    public static String sign(Map<String, List<String>> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> e : new TreeMap<>(params).descendingMap().entrySet()) {
            List<String> values = new ArrayList<>(e.getValue());
            values.sort(Collections.reverseOrder());
            for (String value : values) {
                if (!e.getKey().equals("sig") && !value.trim().isEmpty()) {
                    text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(value);
                }
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((text + signatureKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
