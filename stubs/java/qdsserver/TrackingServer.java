/*
 * Stand-in for the QDS tracking server, used because the real server cannot be had here.
 * It speaks the library's text protocol on 127.0.0.1, frames ending with '&': $AREQ is answered
 * with $AREP, $RLOC batches are stored, $QUIT ends the session, and $CSET and $SREQ are sent when
 * asked, their $CREP and $SREP replies checked.
 * Run alone: java qdsserver.TrackingServer [port]; then stdin lines "cset KEY,VALUE ..." and
 * "sreq KEY ..." send those commands to the open session.
 */
package qdsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class TrackingServer {
	private final ServerSocket serverSocket;
	private final List<List<String[]>> batches = new ArrayList<>();
	private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
	private Socket session;
	private String deviceID;

	/** Listens on 127.0.0.1 at the port, any free one for 0. */
	public TrackingServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		start(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					start(() -> serve(socket));
				}
			} catch (IOException e) { }
		});
	}

	private static void start(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	/** "127.0.0.1:port", the form QDSModel's server connection string takes. */
	public String getAddress() {
		return "127.0.0.1:" + serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
		synchronized (this) {
			if (session != null) session.close();
		}
	}

	private void serve(Socket socket) {
		StringBuilder text = new StringBuilder();
		byte[] buffer = new byte[4096];
		try (socket; InputStream in = socket.getInputStream()) {
			for (int count; (count = in.read(buffer)) > 0; ) {
				text.append(new String(buffer, 0, count, "UTF-8"));
				for (int end; (end = text.indexOf("&")) >= 0; text.delete(0, end + 1)) {
					if (!handle(socket, text.substring(0, end))) return;
				}
			}
		} catch (IOException e) {
		} finally {
			synchronized (this) {
				if (session == socket) session = null;
				notifyAll();
			}
		}
	}

	/** Handles one frame from a client; false when the client quits. */
	private synchronized boolean handle(Socket socket, String frame) throws IOException {
		String[] tokens = frame.split(":");
		if (tokens[0].equals("$AREQ")) {
			// device id and version are required
			boolean accepted = tokens.length == 3 && !tokens[1].isEmpty() && !tokens[2].isEmpty();
			write(socket, "$AREP:" + (accepted ? "Y" : "N") + ":" + new SimpleDateFormat("ddMMyy HHmmss", Locale.ENGLISH).format(new Date()));
			if (accepted) {
				session = socket;
				deviceID = tokens[1];
			}
		} else if (tokens[0].equals("$RLOC") && socket == session) {
			List<String[]> batch = new ArrayList<>();
			for (String location : frame.substring(6).split("\\+")) {
				batch.add(location.split(":"));
			}
			batches.add(batch);
		} else if (tokens[0].equals("$CREP") || tokens[0].equals("$SREP")) {
			replies.add(frame);
		} else if (tokens[0].equals("$QUIT")) {
			return false;
		}
		notifyAll();
		return true;
	}

	private static void write(Socket socket, String frame) throws IOException {
		synchronized (socket) {
			socket.getOutputStream().write((frame + "&").getBytes("UTF-8"));
			socket.getOutputStream().flush();
		}
	}

	/** Sends the frame to the open session and waits for the reply of the given command; null when none came in time. */
	private String ask(String frame, String replyCommand, long timeoutMillis) throws IOException, InterruptedException {
		Socket socket;
		synchronized (this) {
			socket = session;
		}
		if (socket == null) throw new IOException("No open session");
		replies.clear();
		write(socket, frame);
		String reply = replies.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		if (reply != null && !reply.startsWith(replyCommand + ":")) throw new IOException("Unexpected reply " + reply);
		return reply;
	}

	/** Sends $CSET with the settings; 0 when the $CREP confirms them, the refusal code, or -1 when no reply came in time. */
	public int configure(Map<String, String> settings, long timeoutMillis) throws IOException, InterruptedException {
		StringBuilder frame = new StringBuilder("$CSET");
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			frame.append(':').append(setting.getKey()).append(',').append(setting.getValue());
		}
		String reply = ask(frame.toString(), "$CREP", timeoutMillis);
		if (reply == null) return -1;
		String[] tokens = reply.split(":");
		if (tokens.length == 2 && tokens[1].equals("Y")) return 0;
		if (tokens.length == 3 && tokens[1].equals("N")) return Integer.parseInt(tokens[2]);
		throw new IOException("Malformed reply " + reply);
	}

	/** Sends $SREQ for the keys; the values when the $SREP answers exactly those keys, null when refused or no reply came in time. */
	public Map<String, String> requestSettings(long timeoutMillis, String... keys) throws IOException, InterruptedException {
		String reply = ask("$SREQ:" + String.join(":", keys), "$SREP", timeoutMillis);
		if (reply == null || !reply.startsWith("$SREP:Y:")) return null;
		Map<String, String> values = new HashMap<>();
		String[] tokens = reply.split(":");
		for (int i = 2; i < tokens.length; i++) {
			String[] pair = tokens[i].split(",");
			if (pair.length != 2) throw new IOException("Malformed reply " + reply);
			values.put(pair[0], pair[1]);
		}
		if (!values.keySet().equals(new HashSet<>(Arrays.asList(keys)))) throw new IOException("Reply does not answer the keys: " + reply);
		return values;
	}

	private synchronized boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return condition.getAsBoolean();
	}

	/** Waits until a session is open (true) or none is (false); whether that came in time. */
	public boolean awaitSession(boolean open, long timeoutMillis) throws InterruptedException {
		return await(() -> (session != null) == open, timeoutMillis);
	}

	/** Waits until the stored batches number at least count; the batches stored so far, each a list of locations as their fields (timestamp, longitude, latitude, accuracy, altitude, vertical accuracy, bearing, speed). */
	public synchronized List<List<String[]>> awaitBatches(int count, long timeoutMillis) throws InterruptedException {
		await(() -> batches.size() >= count, timeoutMillis);
		return new ArrayList<>(batches);
	}

	/** The device id of the last accepted $AREQ. */
	public synchronized String getDeviceID() {
		return deviceID;
	}

	public static void main(String[] args) throws Exception {
		TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("QDS tracking stand-in on " + server.getAddress());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("cset")) {
				Map<String, String> settings = new LinkedHashMap<>();
				for (int i = 1; i < words.length; i++) settings.put(words[i].split(",")[0], words[i].split(",")[1]);
				System.out.println("$CREP code " + server.configure(settings, 5000));
			} else if (words[0].equals("sreq")) {
				System.out.println("$SREP " + server.requestSettings(5000, Arrays.copyOfRange(words, 1, words.length)));
			}
			System.out.println("batches stored: " + server.awaitBatches(0, 0).size());
		}
	}
}
