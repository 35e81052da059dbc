// Stand-in for the xsocket UDP client library, which no registry serves: only the message direction the app names.
package com.blanke.xsocket.tcp.client.bean;

public class TcpMsg {
	public enum MsgType {
		Send, Receive
	}
}
