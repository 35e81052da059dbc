// Stand-in for the xsocket UDP client library, which no registry serves: one java.net.DatagramSocket per client,
// bound to the configured local port; a receive thread hands each datagram (with its sender) to the listeners,
// sends go out on a background thread. Written from the app's UDP classes that call it.
package com.blanke.xsocket.udp.client;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XUdp {
	private final List<UdpClientListener> listeners = new CopyOnWriteArrayList<>();
	private UdpClientConfig config = new UdpClientConfig.Builder().create();
	private volatile DatagramSocket socket;
	private ExecutorService sender;
	private volatile long awaitingSince;

	public static XUdp getUdpClient() {
		return new XUdp();
	}

	public void config(UdpClientConfig config) {
		this.config = config;
	}

	public void addUdpClientListener(UdpClientListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUdpClientListener(UdpClientListener listener) {
		listeners.remove(listener);
	}

	public synchronized void startUdpServer() {
		if (socket != null) {
			return;
		}
		final DatagramSocket s;
		try {
			s = new DatagramSocket(config.localPort);
			s.setBroadcast(true);
			if (config.receiveTimeout > 0) {
				s.setSoTimeout(Math.max(1, config.receiveTimeout / 4));
			}
		} catch (Exception e) {
			for (UdpClientListener l : listeners) l.onError(this, "bind failed", e);
			return;
		}
		socket = s;
		sender = Executors.newSingleThreadExecutor();
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				receive(s);
			}
		}, "XUdp-" + config.localPort);
		receiver.setDaemon(true);
		receiver.start();
		for (UdpClientListener l : listeners) l.onStarted(this);
	}

	public synchronized void stopUdpServer() {
		if (socket == null) {
			return;
		}
		socket.close();
		socket = null;
		sender.shutdown();
		for (UdpClientListener l : listeners) l.onStoped(this);
	}

	/** The second argument is kept for the callers' signature; every message is sent once. */
	public void sendMsg(final UdpMsg msg, boolean unused) {
		final DatagramSocket s = socket;
		if (s == null) {
			for (UdpClientListener l : listeners) l.onError(this, "not started", null);
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				TargetInfo t = msg.getTarget();
				try {
					if (t.getIp() == null || t.getIp().length() == 0) {
						throw new IllegalArgumentException("no target address");
					}
					String ip = t.getIp();
					byte[] data = msg.getSourceDataBytes();
					s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), t.getPort()));
					awaitingSince = System.currentTimeMillis();
					for (UdpClientListener l : listeners) l.onSended(XUdp.this, msg);
				} catch (Exception e) {
					for (UdpClientListener l : listeners) l.onError(XUdp.this, "send failed", e);
				}
			}
		});
	}

	private void receive(DatagramSocket s) {
		byte[] buf = new byte[65507];
		while (!s.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (SocketTimeoutException e) {
				// a reply owed for longer than the configured timeout is reported once, as an error
				long since = awaitingSince;
				if (since > 0 && System.currentTimeMillis() - since >= config.receiveTimeout) {
					awaitingSince = 0;
					for (UdpClientListener l : listeners) l.onError(this, "receive timeout", e);
				}
				continue;
			} catch (Exception e) {
				if (!s.isClosed()) {
					for (UdpClientListener l : listeners) l.onError(this, "receive failed", e);
				}
				continue;
			}
			awaitingSince = 0;
			UdpMsg msg = new UdpMsg(Arrays.copyOf(p.getData(), p.getLength()),
					new TargetInfo(p.getAddress().getHostAddress(), p.getPort()), TcpMsg.MsgType.Receive);
			for (UdpClientListener l : listeners) {
				try {
					l.onReceive(this, msg);
				} catch (RuntimeException e) {
					// a listener's fault must not end the receive thread
					e.printStackTrace();
				}
			}
		}
	}
}
