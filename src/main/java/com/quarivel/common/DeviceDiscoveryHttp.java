/*
 * Listens on Config.Device_Port for XML UDP broadcasts from LAN devices and keeps
 * StaticDatas.deviceDatas, keyed by upper-cased login id, up to date. The constructor binds the
 * socket and creates the HTTP client. run then loops under a Wi-Fi multicast lock: it receives a
 * packet, repairs it, parses it and extracts the login id, IP and port. A known device is
 * refreshed at once; an unknown one is logged in over HTTP and added only when its LoginHandler
 * sees success. In both paths a match with the shown device moves it to that address in LAN mode,
 * and "cn.search.device" is broadcast. kill stops the loop, closes the socket and clears the map.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Looper;

import com.quarivel.model.DeviceData;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.Header;
import org.w3c.dom.Document;

/**
 * 通过UDP广播自动发现局域网中的设备。
 * 已在设备列表中的设备直接更新其IP和端口号；新发现的设备先使用HTTP方式根据发现的IP地址登录，成功后再加入设备列表。
 * 如果是当前显示的设备，则同时更新该设备的IP和端口号并切换为局域网方式。
 */
public class DeviceDiscoveryHttp extends Thread {

    private Context context;
    private DatagramSocket socket;
    /**
     * volatile because kill writes it from another thread while run reads it.
     */
    private volatile boolean ThreadRun = true;
    /**
     * Static, so each new instance replaces the lock held by earlier ones.
     */
    private static MulticastLock lock;
    private AsyncHttpClient client;

    /**
     * Any setup exception is discarded, leaving whichever fields were already assigned.
     */
    public DeviceDiscoveryHttp(WifiManager manager, Context context) {
        try {
            this.context = context;
            lock = manager.createMulticastLock("localWifi");
            if (socket == null) {
                // Created unbound so address reuse can be enabled before binding, which lets the
                // port be bound again when the socket is reopened.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                InetAddress addressrem = InetAddress.getByName("0.0.0.0");
                if (addressrem != null) {
                    socket.bind(new InetSocketAddress(addressrem, Config.Device_Port));
                } else {
                    socket.bind(new InetSocketAddress(Config.Device_Port));
                }
                socket.setReceiveBufferSize(10240);
            }
            if (client == null) {
                client = new AsyncHttpClient();
                // Lets the HTTP client follow redirects that loop back to an already visited
                // location.
                client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Closing the socket makes a blocked receive throw; the catch in run then sees ThreadRun false
     * and does not reopen it. Clearing the map removes all LAN entries.
     */
    public void kill() {
        ThreadRun = false;
        try {
            this.interrupt();
        } catch (Exception e) {
            this.stop();
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        StaticDatas.deviceDatas.clear();
    }

    @Override
    public void run() {
        // Allocated once and reused for every packet; its size matches the receive buffer.
        byte buf[] = new byte[10240];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        while (ThreadRun) {
            boolean lockAcquired = false;
            try {
                if (socket != null) {
                    if (lock != null) {
                        // Acquired each round and released in finally, so broadcast packets can
                        // reach the socket while it waits.
                        lock.acquire();
                        lockAcquired = true;
                    }
                    // Blocks until a packet arrives or the socket is closed.
                    socket.receive(packet);
                    String res = new String(packet.getData(), 0,
                            packet.getLength());
                    packet.setLength(buf.length);// 重置包长度，防止下次接收的数据被截断
                    // Only packets that contain "xml" are processed; all others are ignored.
                    if (res.length() > 0 && res.indexOf("xml") != -1) {
                        // Two repairs before parsing: a stray "<Dis" fragment is removed when no
                        // full DistributBox tag is present, and a missing "</RTD>" is appended so
                        // the parser accepts a truncated root.
                        if (res.indexOf("<DistributBox>") == -1
                                && res.indexOf("<Dis") != -1) {
                            res = res.replace("<Dis", "");
                        }
                        if (res.indexOf("<RTD>") != -1
                                && res.indexOf("</RTD>") == -1) {
                            res = res + "</RTD>";
                        }
                        InputStream input = new ByteArrayInputStream(
                                res.getBytes());
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                                .newInstance();
                        try {
                            // 禁止DOCTYPE声明，防止外部实体注入
                            documentBuilderFactory.setFeature(
                                    "http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException pce) {
                            // 解析器不支持该特性时使用默认设置
                        }
                        DocumentBuilder documentBuilder = documentBuilderFactory
                                .newDocumentBuilder();
                        Document document = documentBuilder.parse(input);
                        // A missing node evaluates to an empty string with XPathConstants.STRING,
                        // which is why the checks below test the length.
                        String xpathloginid = "/RTD/SERVERINFO/LOGINID";
                        String xpathip = "/RTD/SERVERINFO/IP";
                        String xpathport = "/RTD/SERVERINFO/PORT";
                        String loginId = (String) xpath.evaluate(xpathloginid,
                                document, XPathConstants.STRING);
                        String ip = (String) xpath.evaluate(xpathip, document,
                                XPathConstants.STRING);
                        String dport = (String) xpath.evaluate(xpathport, document,
                                XPathConstants.STRING);
                        // Debug output for ids not yet in the map.
                        if (loginId != null
                                && !StaticDatas.deviceDatas.containsKey(loginId
                                        .toUpperCase())) {
                            System.out.println("-------loginId=" + loginId);
                            System.out.println("-------ip=" + ip);
                            System.out.println("-------port=" + dport + "\n");
                        }
                        // Requires a valid, non-wildcard IP and a non-empty login id; other
                        // packets change nothing.
                        if (ip != null && ip.length() > 0
                                && !ip.equals("0.0.0.0") && Tooles.isValidIP(ip)
                                && loginId != null && loginId.length() > 0) {
                            // The upper-cased id is the map key used here, in LoginHandler and in
                            // CheckDeviceState.
                            loginId = loginId.toUpperCase();
                            // 如果已经存在该记录则只是修改记录的局域网IP地址
                            if (StaticDatas.deviceDatas.get(loginId) != null) {
                                // Seconds since the epoch, stored as an int.
                                int tim = (int) (new Date().getTime() / 1000);
                                // The entry is replaced by a fresh object that holds only ip, id,
                                // port and time.
                                DeviceData data = new DeviceData();
                                data.setIp(ip);
                                data.setLoginId(loginId);
                                data.setPort(dport);
                                data.setTime(tim);
                                StaticDatas.deviceDatas.put(loginId, data);
                                // 如果是当前显示的设备，则刷新该设备的IP地址
                                if (StaticDatas.deviceData != null
                                        && StaticDatas.deviceData.getLoginId() != null
                                        && StaticDatas.deviceData.getLoginId()
                                                .toUpperCase().equals(loginId)) {
                                    StaticDatas.deviceData.setIp(ip);
                                    StaticDatas.deviceData.setPort(dport);
                                    // Clearing the UDP flag and switching to LAN makes the shown
                                    // device be reached at the discovered address.
                                    StaticDatas.deviceData.setUDP(false);
                                    StaticDatas.WanORLan = "LAN";
                                }
                                if (context != null) {
                                    Intent intent = new Intent();
                                    intent.setAction("cn.search.device");
                                    context.sendBroadcast(intent);
                                }
                            } else {
                                // An unknown device is not stored yet; every broadcast that
                                // arrives before a successful login sends another login request.
                                DeviceData data = new DeviceData();
                                data.setIp(ip);
                                data.setLoginId(loginId);
                                data.setPort(dport);
                                String url = "http://" + ip + ":" + dport
                                        + "/login.htm?nam=" + loginId
                                        + "&pwd=admin";
                                // Each request gets its own handler that carries the device it was
                                // sent for.
                                client.post(url, new LoginHandler(data));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // While still running, a failed round closes and rebinds the socket the same way
                // as the constructor, so the next receive can go on.
                if (ThreadRun) {
                    try {
                        if (socket != null) socket.close();
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);
                        InetAddress addressrem = InetAddress.getByName("0.0.0.0");
                        if (addressrem != null) {
                            socket.bind(new InetSocketAddress(addressrem, Config.Device_Port));
                        } else {
                            socket.bind(new InetSocketAddress(Config.Device_Port));
                        }
                        socket.setReceiveBufferSize(10240);
                    } catch (Exception e2) {
                    }
                }
                try {
                    // Released only if this round acquired the lock and it is still held.
                    if (lock != null && lockAcquired && lock.isHeld()) {
                        lock.release();
                    }
                } catch (Exception e2) {
                }
            } finally {
                try {
                    // finally also runs after the catch; the isHeld check skips a release when the
                    // catch already dropped the lock.
                    if (lock != null && lockAcquired && lock.isHeld()) {
                        lock.release();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /** One per login, so each reply stores the device it was sent for (held here: the library's tag is only a weak reference). */
    private class LoginHandler extends AsyncHttpResponseHandler {
        private final DeviceData tag;

        LoginHandler(DeviceData data) {
            // Callbacks are delivered on the main thread, because the discovery thread has no
            // looper of its own.
            super(Looper.getMainLooper());
            tag = data;
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            // Any success status adds the device with the current time; the response body is not
            // read.
            if (tag != null) {
                int tim = (int) (new Date().getTime() / 1000);
                tag.setTime(tim);
                String loginId = tag.getLoginId();
                // loginId was upper-cased before the handler was made, so this key matches the
                // lookups in run.
                StaticDatas.deviceDatas.put(loginId, tag);
                
                if (StaticDatas.deviceData != null
                        && StaticDatas.deviceData.getLoginId() != null
                        && StaticDatas.deviceData.getLoginId().toUpperCase()
                                .equals(loginId)) {
                    StaticDatas.deviceData.setIp(tag.getIp());
                    StaticDatas.deviceData.setPort(tag.getPort());
                    StaticDatas.deviceData.setUDP(false);
                    StaticDatas.WanORLan = "LAN";
                }
                if (context != null) {
                    Intent intent = new Intent();
                    intent.setAction("cn.search.device");
                    context.sendBroadcast(intent);
                }
            }
        }

        /**
         * Failures are ignored; the device stays out of the map and the next broadcast tries to
         * log in again.
         */
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                Throwable arg3) {

        }

    }

}
