// Stand-in for the xsocket UDP client library, which no registry serves: local port and receive timeout (0 = wait forever).
package com.blanke.xsocket.udp.client;

public class UdpClientConfig {
	int localPort;
	int receiveTimeout;

	public static class Builder {
		private final UdpClientConfig config = new UdpClientConfig();

		public Builder setLocalPort(int port) {
			config.localPort = port;
			return this;
		}

		public Builder setReceiveTimeout(int millis) {
			config.receiveTimeout = millis;
			return this;
		}

		public UdpClientConfig create() {
			return config;
		}
	}
}
