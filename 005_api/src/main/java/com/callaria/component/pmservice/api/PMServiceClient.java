/*
 * Talks to a process-management service over TCP: it holds one socket, sends a command packet and
 * reads back one reply packet per request. Every public command calls checkConnected first, so
 * connect() must succeed before anything else runs. sendAndWait writes and reads under the object
 * lock and drops the socket on a timeout or socket error. CommandPacket turns a command and a
 * string map into the wire form and decodes replies the same way: a six-byte little-endian header
 * of version, total length and command, then GBK text of key=value pairs joined by ';', then a
 * zero byte. getAllProcess turns the reply map into Process objects.
 */
package com.callaria.component.pmservice.api;

import com.callaria.component.pmservice.api.util.StringMapParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PMServiceClient {
	private static final Log logger = LogFactory.getLog(PMServiceClient.class);
	/**
	 * Every decoded packet must carry this value in its first two bytes, or decode rejects it.
	 */
	static final short CMD_PACKET_VERSION = (short) 23644;
	static final short CMD_PACKET_HEADER_LEN = 6; // version, length, command
	static final short CMD_GET_ALL_PROCESS = 1; // 返回：proc开头的键值对
	static final short CMD_STOP_PROCESS = 2; // 参数：proc=进程名	返回：result errMsg
	static final short CMD_START_PROCESS = 3; // 参数：proc=进程名	返回：result errMsg
	static final short CMD_STOP_SERVICE = 4; // 	无数据

	private String ip;
	private int port;
	private Socket socket;
	/**
	 * Receive buffer reused by every sendAndWait call, which is synchronized so two requests never
	 * fill it at once.
	 */
	private byte[] responseData = new byte[10240];

	public PMServiceClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Does nothing when a socket already exists. It allows 2000 ms to connect and then 5000 ms per
	 * blocking read, and on failure resets socket to null so connect can be tried again.
	 */
	public void connect() {
		if (socket != null)
			return;
		SocketAddress addr = new InetSocketAddress(ip, port);
		socket = new Socket();
		try {
			socket.connect(addr, 2000);
			socket.setSoTimeout(5000);
		} catch (IOException e) {
			socket = null;
			throw new RuntimeException(String.format("连接服务管理进程[%s:%d]失败，请确定是否已启动", ip, port), e);
		}
	}

	/**
	 * A failed close is only logged; socket is cleared either way, so isConnected then reports
	 * false and connect opens a fresh socket.
	 */
	public void disconnect() {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			logger.warn(String.format("关闭客户端端口失败。错误：%s", e));
			logger.debug("堆栈：", e);
		}
		socket = null;
	}

	/**
	 * Only checks that a socket object is held, not that the service can still be reached; a
	 * dropped peer shows up later as an error in sendAndWait.
	 */
	public boolean isConnected() {
		if (socket != null)
			return true;
		return false;
	}

	private void checkConnected() {
		if (!isConnected())
			throw new IllegalStateException("还未连接到服务管理进程");
	}

	public Process[] getAllProcess() {
		checkConnected();
		CommandPacket request = new CommandPacket(CMD_GET_ALL_PROCESS);
		CommandPacket response = sendAndWait(request);
		List<Process> result = new ArrayList<Process>();
		// Reads proc1.*, proc2.* and so on from the reply map and stops at the first index whose
		// name is missing or whose state comes back as -1. The numbering must have no gaps: keys
		// for proc1 and proc3 yield only one Process.
		for (int index = 1;; index++) {
			String processName = StringMapParams.getParamString(response.data, String.format(
					"proc%d.name", index));
			if (processName == null)
				break;
			int processState = StringMapParams.getParamInteger(response.data, String.format(
					"proc%d.state", index), -1);
			if (processState == -1)
				break;
			String processDescr = StringMapParams.getParamString(response.data, String.format(
					"proc%d.descr", index));
			Date startTime = StringMapParams.getParamDate(response.data, String.format(
					"proc%d.startTime", index));
			result.add(new Process(processName, processState, processDescr, startTime));
		}
		return result.toArray(new Process[0]);
	}

	/**
	 * Sends proc=name and throws with the reply's errMsg, or a default text, unless the reply's
	 * result key checks as true.
	 */
	public void stopProcess(String name) {
		checkConnected();
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("proc", name);
		CommandPacket request = new CommandPacket(CMD_STOP_PROCESS, data);
		CommandPacket response = sendAndWait(request);
		boolean result = StringMapParams.checkParamBoolean(response.data, "result");
		if (!result)
			throw new RuntimeException("关闭进程失败，错误："
					+ StringMapParams.getParamString(response.data, "errMsg", "未知错误"));
	}

	/**
	 * Same exchange as stopProcess, with the start command.
	 */
	public void startProcess(String name) {
		checkConnected();
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("proc", name);
		CommandPacket request = new CommandPacket(CMD_START_PROCESS, data);
		CommandPacket response = sendAndWait(request);
		boolean result = StringMapParams.checkParamBoolean(response.data, "result");
		if (!result)
			throw new RuntimeException("启动进程失败，错误："
					+ StringMapParams.getParamString(response.data, "errMsg", "未知错误"));
	}

	/**
	 * Writes one packet and reads nothing back; stopService is its only caller, and it disconnects
	 * right after.
	 */
	private void send(CommandPacket request) {
		try {
			socket.getOutputStream().write(request.encode());
		} catch (Exception e) {
			throw new RuntimeException(String.format("执行请求命令[%d]失败，错误：%s", request.command, e), e);
		}
	}

	private synchronized CommandPacket sendAndWait(CommandPacket request) {
		try {
			socket.getOutputStream().write(request.encode());
			// Reads into a fixed 10240-byte buffer until the packet's length field is met, since a
			// response may arrive in parts; one response must fit in the buffer.
			int len = 0;
			do {
				int read = socket.getInputStream().read(responseData, len, responseData.length - len);
				// A negative count means the service closed the stream; throwing SocketException
				// sends it to the branch that drops the connection.
				if (read < 0)
					throw new SocketException("服务管理进程已关闭连接");
				len += read;
			} while (len < responseData.length
					&& (len < CMD_PACKET_HEADER_LEN || len < CommandPacket.readShort(responseData, 2)));
			CommandPacket response = CommandPacket.decode(responseData, len);
			// A reply to another command means replies are out of step with requests; this error
			// takes the last branch, which leaves the socket open.
			if (response.command != request.command)
				throw new Exception(String.format("返回的数据包[%d]不是当前的请求命令[%d]", response.command,
						request.command));
			return response;
		} catch (Exception e) {
			// A timeout or any other socket error drops the connection, so a late reply is never
			// read as the answer to the next request; that request needs connect() again.
			if (e instanceof SocketTimeoutException) {
				disconnect();
				throw new RuntimeException(String.format("等待请求命令[%d]返回信息超时", request.command), e);
			} else if (e instanceof SocketException) {
				disconnect();
				throw new RuntimeException(String.format(
						"执行请求命令[%d]失败，连接存在问题即将关闭，错误：%s", request.command, e), e);
			} else
				throw new RuntimeException(String.format("执行请求命令[%d]失败，错误：%s", request.command, e), e);
		}
	}

	/**
	 * Sends the stop command without waiting for a reply and then drops the socket, so any later
	 * call needs connect() again.
	 */
	public void stopService() {
		checkConnected();
		send(new CommandPacket(CMD_STOP_SERVICE));
		disconnect();
	}

	/**
	 * Holds one request or reply. length is set by encode or decode, and data is null when the
	 * packet carries no text.
	 */
	static class CommandPacket {
		short version;
		short length;
		short command;
		Map<String, String> data;

		public CommandPacket(short command) {
			this.version = CMD_PACKET_VERSION;
			this.command = command;
			this.data = null;
		}

		public CommandPacket(short command, Map<String, String> data) {
			this.version = CMD_PACKET_VERSION;
			this.command = command;
			this.data = data;
		}

		// 解码
		public static CommandPacket decode(byte[] decodeData, int len) {
			// Reads version, length and command as little-endian shorts from the first six bytes
			// and rejects an unknown version or a length beyond len. It then parses bytes 6 to
			// len-2 as GBK text, leaving out the last byte, the zero that encode appends.
			int pos = 0;
			short version = readShort(decodeData, pos);
			if (version != CMD_PACKET_VERSION)
				throw new IllegalArgumentException(String.format("未知的数据版本[%d]", version));
			pos += 2;
			short length = readShort(decodeData, pos);
			if (length > len)
				throw new IllegalArgumentException(String.format("数据包长度大于实际收到的长度[%d]",
						length, len));
			pos += 2;
			short command = readShort(decodeData, pos);
			pos += 2;
			// For a 7-byte packet strLen is 0, so no map is built and data stays null; an encoded
			// empty map therefore decodes with null data.
			int strLen = len - CMD_PACKET_HEADER_LEN - 1;
			CommandPacket result;
			if (strLen > 0) {
				String dataText;
				try {
					dataText = new String(decodeData, pos, strLen, "GBK");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("对象序列化非法，不支持的字符集编码GBK", e);
				}
				Map<String, String> data = new LinkedHashMap<String, String>();
				// Empty pieces are skipped and every other piece needs exactly one '=', so keys
				// and values cannot contain ';' or '='. A repeated key keeps its last value.
				for (String line : dataText.split(";")) {
					if (line.length() == 0)
						continue;
					int equalsPos = line.indexOf("=");
					if (equalsPos < 0)
						throw new IllegalArgumentException(String.format("对象序列化非法，行[%s]没有存在等号",
								line));
					int nextEqualsPos = line.indexOf("=", equalsPos + 1);
					if (nextEqualsPos > equalsPos)
						throw new IllegalArgumentException(String.format(
								"对象序列化非法，行[%s]存在1个以上的等号", line));
					data.put(line.substring(0, equalsPos), line.substring(equalsPos + 1));
				}
				result = new CommandPacket(command, data);
			} else
				result = new CommandPacket(command);
			result.length = length;
			return result;
		}

		/**
		 * Builds the header, the text and a zero byte, and also stores the total in this.length.
		 * For name=join;age=12 the text is 16 bytes, so length is 6 + 16 + 1 = 23.
		 */
		public byte[] encode() {
			String dataBuf = getDataText();
			// The text is encoded in GBK, the charset decode and the service read.
			byte[] dataBytes = dataBuf == null ? null : dataBuf.getBytes(java.nio.charset.Charset.forName("GBK"));
			// The total is cast to short, so it stays positive only while the packet is under
			// 32768 bytes.
			this.length = (short) (CMD_PACKET_HEADER_LEN + (dataBytes == null ? 0 : dataBytes.length) + 1);
			byte[] result = new byte[length];
			int pos = 0;
			pos += write(result, pos, version);
			pos += write(result, pos, length);
			pos += write(result, pos, command);
			if (dataBytes != null) {
				System.arraycopy(dataBytes, 0, result, pos, dataBytes.length);
				pos += dataBytes.length;
			}
			result[pos] = 0;
			return result;
		}

		/**
		 * Stores the low byte first and the high byte second, the order readShort expects; 23
		 * becomes the bytes 23, 0.
		 */
		private static int write(byte[] data, int pos, short value) {
			data[pos] = (byte) (value & 0xff);
			data[pos + 1] = (byte) (value >> 8);
			return 2;
		}

		/**
		 * Masks the low byte to 0..255 and shifts the signed high byte, so the bytes 23, 0 give 23
		 * and the sign comes from the high byte.
		 */
		private static short readShort(byte[] data, int pos) {
			return (short) ((data[pos] & 0xff) + (data[pos + 1] << 8));
		}

		/**
		 * Joins entries as key=value separated by ';' in the map's iteration order, which a
		 * LinkedHashMap keeps as insertion order. Null data gives null, and an empty map gives an
		 * empty string.
		 */
		private String getDataText() {
			if (data == null)
				return null;
			StringBuffer dataBuf = new StringBuffer();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (dataBuf.length() > 0)
					dataBuf.append(";");
				dataBuf.append(entry.getKey()).append("=").append(entry.getValue());
			}
			return dataBuf.toString();
		}

		@Override
		public String toString() {
			return String.format("CommandPacket[v: %d l: %d c: %d data: %s]", version, length,
					command, (data == null ? "" : getDataText()));
		}
	}
}
