// Stand-in for the xsocket UDP client library, which no registry serves: the callbacks the app's UDP classes implement.
package com.blanke.xsocket.udp.client.listener;

import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;

public interface UdpClientListener {
	void onStarted(XUdp xUdp);

	void onStoped(XUdp xUdp);

	void onSended(XUdp xUdp, UdpMsg udpMsg);

	void onReceive(XUdp xUdp, UdpMsg udpMsg);

	void onError(XUdp xUdp, String msg, Exception e);
}
