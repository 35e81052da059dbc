// Stand-in for the xsocket UDP client library, which no registry serves: a datagram's peer address, as the app's UDP classes use it.
package com.blanke.xsocket.tcp.client.bean;

public class TargetInfo {
	private final String ip;
	private final int port;

	public TargetInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
