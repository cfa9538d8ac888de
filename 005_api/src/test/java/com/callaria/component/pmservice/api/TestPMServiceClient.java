/*
 * Checks that CommandPacket encoding and decoding round-trip, and offers a main method that drives
 * a live service.
 */
package com.callaria.component.pmservice.api;

import java.util.LinkedHashMap;
import java.util.Map;

import junit.framework.TestCase;

public class TestPMServiceClient extends TestCase {
	/**
	 * Each packet is encoded and then decoded over its full length. The first has no data, so both
	 * sides hold null; the second compares a two-entry map.
	 */
	public void testCommandPacket() {
		PMServiceClient.CommandPacket request = new PMServiceClient.CommandPacket(PMServiceClient.CMD_GET_ALL_PROCESS);
		byte[] data = request.encode();
		PMServiceClient.CommandPacket response = PMServiceClient.CommandPacket.decode(data, data.length);
		assertEquals(request.length, response.length);
		assertEquals(request.command, response.command);
		assertEquals(request.data, response.data);
		System.out.println(response);

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", "join");
		map.put("age", "12");
		request = new PMServiceClient.CommandPacket(PMServiceClient.CMD_GET_ALL_PROCESS, map);
		data = request.encode();
		response = PMServiceClient.CommandPacket.decode(data, data.length);
		assertEquals(request.length, response.length);
		assertEquals(request.command, response.command);
		assertEquals(request.data, response.data);
		System.out.println(response);
	}

	public static void main(String[] args) throws InterruptedException {
		PMServiceClient client = new PMServiceClient("127.0.0.1", 9111);
		client.connect();
		Process[] processes = client.getAllProcess();
		for (Process proc : processes) {
			System.out.println(proc);
		}
		client.stopProcess("ping2");
		processes = client.getAllProcess();
		for (Process proc : processes) {
			System.out.println(proc);
		}
		Thread.sleep(5000);
		client.disconnect();
	}
}
