// Stand-in for the xsocket UDP client library, which no registry serves: one datagram with its peer (target when sent, sender when received).
package com.blanke.xsocket.udp.client.bean;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;

public class UdpMsg {
	private final byte[] data;
	private final TargetInfo target;

	public UdpMsg(byte[] data, TargetInfo target, TcpMsg.MsgType type) {
		this.data = data;
		this.target = target;
	}

	public byte[] getSourceDataBytes() {
		return data;
	}

	public TargetInfo getTarget() {
		return target;
	}
}
