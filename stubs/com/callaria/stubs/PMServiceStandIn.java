package com.callaria.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the process-manager service, which cannot be had here. It speaks the wire protocol of
 * PMServiceClient for real (header of three little-endian shorts: version 23644, total length,
 * command; then key=value pairs joined by ';' in GBK; then one zero byte), on loopback, and keeps the
 * processes named on its command line. It commands no real process: stop and start only change the
 * state it reports.
 *
 * Run: java stubs/com/callaria/stubs/PMServiceStandIn.java [port, default 9111; 0 picks a free one] [process names...]
 */
public class PMServiceStandIn {
	static final short VERSION = (short) 23644;
	static final int RUNNING = 0, SHUTDOWN = 1; // Process.STATE_RUNNING, STATE_SHUTDOWN
	static final Charset GBK = Charset.forName("GBK");

	private final ServerSocket server;
	private final Map<String, Object[]> processes = new LinkedHashMap<String, Object[]>(); // name -> state, descr, start

	public PMServiceStandIn(int port, String... names) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (String name : names)
			processes.put(name, new Object[] { RUNNING, "stand-in process " + name, new Date() });
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves clients, each on its own thread, until a client sends command 4. */
	public void serve() {
		try {
			while (true) {
				final Socket client = server.accept();
				new Thread() {
					public void run() {
						talk(client);
					}
				}.start();
			}
		} catch (IOException closed) {
			// command 4 closed the server socket
		}
	}

	private void talk(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			byte[] header = new byte[6];
			while (true) {
				in.readFully(header);
				if (readShort(header, 0) != VERSION)
					break;
				byte[] rest = new byte[readShort(header, 2) - header.length];
				in.readFully(rest);
				short command = readShort(header, 4);
				if (command == 4) {
					server.close();
					break;
				}
				out.write(encode(command, answer(command, decode(rest))));
			}
		} catch (IOException gone) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized Map<String, String> answer(short command, Map<String, String> request) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		if (command == 1) {
			int n = 0;
			for (Map.Entry<String, Object[]> p : processes.entrySet()) {
				n++;
				answer.put("proc" + n + ".name", p.getKey());
				answer.put("proc" + n + ".state", String.valueOf(p.getValue()[0]));
				answer.put("proc" + n + ".descr", (String) p.getValue()[1]);
				answer.put("proc" + n + ".startTime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) p.getValue()[2]));
			}
			return answer;
		}
		String name = request.get("proc");
		Object[] process = processes.get(name);
		int wanted = command == 2 ? SHUTDOWN : RUNNING;
		if (process == null)
			answer.put("errMsg", "unknown process " + name);
		else if (process[0].equals(wanted))
			answer.put("errMsg", "process " + name + (command == 2 ? " is not running" : " is already running"));
		else {
			process[0] = wanted;
			if (wanted == RUNNING)
				process[2] = new Date();
		}
		answer.put("result", String.valueOf(!answer.containsKey("errMsg")));
		return answer;
	}

	static short readShort(byte[] data, int pos) {
		return (short) ((data[pos] & 0xff) + (data[pos + 1] << 8));
	}

	static Map<String, String> decode(byte[] rest) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		String text = new String(rest, 0, Math.max(rest.length - 1, 0), GBK); // the last byte is the zero
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				data.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return data;
	}

	static byte[] encode(short command, Map<String, String> data) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : data.entrySet())
			text.append(text.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
		byte[] bytes = text.toString().getBytes(GBK);
		int length = 6 + bytes.length + 1;
		byte[] packet = new byte[length];
		short[] header = { VERSION, (short) length, command };
		for (int i = 0; i < 3; i++) {
			packet[i * 2] = (byte) (header[i] & 0xff);
			packet[i * 2 + 1] = (byte) (header[i] >> 8);
		}
		System.arraycopy(bytes, 0, packet, 6, bytes.length);
		return packet;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9111;
		String[] names = new String[Math.max(args.length - 1, 0)];
		System.arraycopy(args, Math.min(1, args.length), names, 0, names.length);
		PMServiceStandIn service = new PMServiceStandIn(port, names);
		System.out.println("PM service stand-in listening on 127.0.0.1:" + service.getPort());
		service.serve();
		System.out.println("PM service stand-in stopped");
	}
}
