/*
 * Tests the socket adapter's reading against a local server socket on a free port. One test checks
 * that a frame split over two reads is joined and that a second frame in the same read is split
 * off. The other forces one read failure and checks that the reconnect leaves one reading thread.
 */
package com.bribedor.qds.connection.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QDSSocketAdapterTest {

	@Test
	public void frameSplitAcrossReadsIsKept() throws Exception {
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			QDSSocketAdapter adapter = new QDSSocketAdapter("127.0.0.1", server.getLocalPort()) {
				@Override
				protected long getReadingThreadSleepTime() {
					return 50;
				}
			};
			adapter.setListener(new QDSConnectionAdapterListener<String>() {
				public void commandReceived(String command, QDSConnectionAdapterBase<String> connection) { received.add(command); }
				public void bytesConsumed(int count, boolean uplink) { }
				public void connectionClosed() { }
			});
			assertEquals(0, adapter.executeCommand("$AREQ:D1:1.0&").getCode());
			OutputStream out = server.accept().getOutputStream();
			out.write("$AREP:Y:0101".getBytes());
			// 400 ms spans several 50 ms read cycles, so the first piece is read alone and must be
			// held until its '&' arrives.
			Thread.sleep(400);
			out.write("25 120000&$CSET:RT,5&".getBytes());
			// Frames end at '&': the held piece and the next chunk form the first frame, and the
			// rest of the chunk is the second.
			assertEquals("$AREP:Y:010125 120000&", received.poll(5, TimeUnit.SECONDS));
			assertEquals("$CSET:RT,5&", received.poll(5, TimeUnit.SECONDS));
			adapter.disconnect();
		}
	}

	@Test
	public void readErrorReconnectsWithOneReceiver() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
			final AtomicBoolean failRead = new AtomicBoolean(true);
			final Set<Thread> readers = ConcurrentHashMap.newKeySet();
			QDSSocketAdapter adapter = new QDSSocketAdapter("127.0.0.1", server.getLocalPort()) {
				@Override
				protected long getReadingThreadSleepTime() {
					return 50;
				}

				@Override
				protected String readText() throws IOException {
					readers.add(Thread.currentThread());
					if (failRead.getAndSet(false)) throw new IOException("read failed");
					return super.readText();
				}
			};
			assertEquals(0, adapter.executeCommand("$AREQ:D1:1.0&").getCode());
			// The second accept is the reconnect after the failed read; backlog 2 lets both
			// connects queue.
			server.accept();
			server.accept();
			Thread.sleep(300);
			// Threads seen in the first 300 ms include the failed one; clearing and waiting again
			// counts only the readers still running, which must be one.
			readers.clear();
			Thread.sleep(300);
			assertTrue(adapter.isConnected());
			assertEquals(1, readers.size());
			adapter.disconnect();
		}
	}
}
