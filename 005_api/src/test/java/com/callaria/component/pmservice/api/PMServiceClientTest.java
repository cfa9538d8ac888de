package com.callaria.component.pmservice.api;

import static org.junit.Assert.*;

import com.callaria.stubs.PMServiceStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** PM1..PM4 against the service stand-in on a free loopback port; the packet rules */
public class PMServiceClientTest {
	/**
	 * A non-ASCII process name, used to check that names survive encoding and decoding.
	 */
	static final String CHINESE = "\u8fdb\u7a0b\u4e09";
	PMServiceStandIn service;
	Thread serving;
	PMServiceClient client;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports to the client.
		service = new PMServiceStandIn(0, "ping1", "ping2", CHINESE);
		// serve blocks in its accept loop until command 4 closes the server socket, so it needs
		// its own thread.
		serving = new Thread() {
			public void run() {
				service.serve();
			}
		};
		serving.start();
		client = new PMServiceClient("127.0.0.1", service.getPort());
	}

	@After
	public void stop() {
		if (client.isConnected())
			client.stopService();
	}

	/**
	 * Returns the state of the named process, and fails the test if the list does not hold that
	 * name.
	 */
	static int state(Process[] processes, String name) {
		for (Process p : processes)
			if (p.getName().equals(name))
				return p.getState();
		throw new AssertionError(name);
	}

	@Test
	public void listsStopsAndStartsProcesses() {
		client.connect();
		assertTrue(client.isConnected());
		Process[] all = client.getAllProcess();
		assertEquals(3, all.length);
		assertEquals("ping1", all[0].getName());
		assertEquals("stand-in process ping1", all[0].getDescr());
		assertNotNull(all[0].getStartTime());
		assertEquals(Process.STATE_RUNNING, all[1].getState());

		client.stopProcess("ping2");
		assertEquals(Process.STATE_SHUTDOWN, state(client.getAllProcess(), "ping2"));
		client.stopProcess(CHINESE);
		assertEquals(Process.STATE_SHUTDOWN, state(client.getAllProcess(), CHINESE));
		client.startProcess(CHINESE);
		assertEquals(Process.STATE_RUNNING, state(client.getAllProcess(), CHINESE));
		try {
			client.startProcess("ping1");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("process ping1 is already running"));
		}
		client.disconnect();
		assertFalse(client.isConnected());
	}

	@Test
	public void stopServiceEndsTheService() throws Exception {
		client.connect();
		client.stopService();
		assertFalse(client.isConnected());
		serving.join(5000);
		assertFalse(serving.isAlive());
	}

	@Test
	public void refusesCallsBeforeConnectAndNamesARefusedAddress() throws Exception {
		try {
			client.getAllProcess();
			fail();
		} catch (IllegalStateException expected) {
		}
		client.connect();
		client.stopService();
		// Once command 4 has closed the service and its thread has ended, nothing listens on the
		// port. The refused connect must name the address as [host:port].
		serving.join(5000);
		try {
			client.connect();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[127.0.0.1:" + service.getPort() + "]"));
		}
	}

	@Test
	public void readsAReplyInPartsAndDropsAClosedOrSilentConnection() throws Exception {
		// A raw server socket replays a reply that the client's own CommandPacket encoded. Through
		// it the test controls how and when the bytes arrive.
		final ServerSocket raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("proc1.name", "ping1");
		data.put("proc1.state", "0");
		final byte[] reply = new PMServiceClient.CommandPacket(PMServiceClient.CMD_GET_ALL_PROCESS, data).encode();
		Thread server = new Thread() {
			public void run() {
				try {
					Socket s = raw.accept();
					s.getInputStream().read(new byte[100]);
					// The first write sends the 6-byte header and 2 body bytes, then pauses 200
					// ms. The client must keep reading until the header's total length has
					// arrived.
					s.getOutputStream().write(reply, 0, 8);
					Thread.sleep(200);
					s.getOutputStream().write(reply, 8, reply.length - 8);
					s.getInputStream().read(new byte[100]);
					// Closing the socket during the second request must make the call fail and
					// mark the client disconnected.
					s.close(); // closes instead of answering
					Socket t = raw.accept();
					t.getInputStream().read(new byte[100]);
					// The 6 s delay is longer than the client's 5 s limit, so the call times out
					// and the client is again disconnected.
					Thread.sleep(6000); // answers after the client's 5 s
					t.getOutputStream().write(reply);
					t.close();
					raw.close();
				} catch (Exception e) {
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if a step blocks, and its errors are
		// swallowed.
		server.setDaemon(true);
		server.start();
		PMServiceClient c = new PMServiceClient("127.0.0.1", raw.getLocalPort());
		c.connect();
		assertEquals("ping1", c.getAllProcess()[0].getName());
		assertDropped(c);
		c.connect();
		assertDropped(c);
	}

	/**
	 * Expects the call to fail and the client to report itself disconnected afterwards.
	 */
	static void assertDropped(PMServiceClient c) {
		try {
			c.getAllProcess();
			fail();
		} catch (RuntimeException expected) {
		}
		assertFalse(c.isConnected());
	}

	@Test
	public void decodeChecksVersionLengthAndPairs() {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("proc", CHINESE);
		byte[] packet = new PMServiceClient.CommandPacket(PMServiceClient.CMD_STOP_PROCESS, data).encode();
		assertEquals(data, PMServiceClient.CommandPacket.decode(packet, packet.length).data);
		// Decoding one byte fewer than the length field states is refused.
		assertRefused(packet, packet.length - 1); // length field above the bytes received
		byte[] bad = packet.clone();
		// Bumping the first byte changes the version field, so the packet is refused.
		bad[0]++;
		assertRefused(bad, bad.length);
		// encode writes these values as they are. A ';' splits off a piece with no '=', and an '='
		// gives a pair with a second '=', and the test expects decode to refuse both.
		for (String value : new String[] { "x;novalue", "b=c" }) {
			data.put("proc", value);
			byte[] p = new PMServiceClient.CommandPacket((short) 1, data).encode();
			assertRefused(p, p.length);
		}
	}

	static void assertRefused(byte[] packet, int len) {
		try {
			PMServiceClient.CommandPacket.decode(packet, len);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
