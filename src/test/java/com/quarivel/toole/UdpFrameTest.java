/*
 * Builds and checks the box's UDP frames byte by byte: a 16-byte header with command, data length
 * and MAC, then the data, then a CRC32 trailer, all big-endian. The first test feeds a line's
 * config record and live reading into RealTimeUDP and checks the decoded ChannelData in
 * StaticDatas.realTimeData. The second test opens a loopback socket that plays the box, captures
 * what UDPManager sends and answers it. setUp supplies the current box and user id that the
 * senders write into each frame, and tearDown clears them because StaticDatas is shared.
 */
package com.quarivel.toole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;

/** Box UDP frames (protocols.md 4.2, 4.5) built by hand, big-endian, through the app's senders and parsers. */
@RunWith(RobolectricTestRunner.class)
public class UdpFrameTest {
	private static final byte[] MAC = { (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6 };

	@Before
	public void setUp() {
		DeviceData box = new DeviceData();
		box.setLoginId("a1b2c3d4e5f6");
		box.setIp("127.0.0.1");
		StaticDatas.deviceData = box;
		StaticDatas.realTimeData = null;
		StaticDatas.userId = "305419896"; // 0x12345678
	}

	@After
	public void tearDown() {
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
		StaticDatas.userId = null;
		StaticDatas.channelDatas.clear();
	}

	@Test
	public void realTimeUdpDecodesConfigAndReadingsBigEndian() {
		byte[] rec = new byte[80];
		rec[0] = 1;
		rec[1] = (byte) 0x80;
		rec[3] = 6;
		rec[5] = 1;
		rec[11] = 1;
		rec[12] = 0x02; // control word 0x0201: bit 9 = hidden
		rec[13] = 1;    // parent node = itself: line total
		// 0x0109 is 1 × 256 + 9 = 265, asserted as getMxgy.
		rec[14] = 0x01; rec[15] = 0x09; // over-voltage 265 V
		rec[30] = 0x03; rec[31] = 0x20; // temperature limit 80.0 °C
		byte[] name = "照明".getBytes(StandardCharsets.UTF_8);
		System.arraycopy(name, 0, rec, 56, name.length);

		byte[] live = new byte[36];
		put(live, 0, 1700000000L, 4);
		live[4] = 1;
		live[5] = (byte) 0x80;
		put(live, 6, 220, 2);        // V
		put(live, 8, 15, 2);         // leakage 1.5 mA
		put(live, 10, 2200, 4);      // W
		// 0xFF9C read as a signed 16-bit value is -100, giving -10.0 at one decimal.
		put(live, 14, 0xFF9C, 2);    // -10.0 °C
		put(live, 16, 1000, 4);      // 10.00 A
		put(live, 24, 0x40000000L, 4); // bit 30: closed
		// 123456 over eight bytes, read with three decimals as 123.456.
		put(live, 28, 123456, 8);    // 123.456 kWh

		RealTimeUDP rt = new RealTimeUDP();
		rt.context = RuntimeEnvironment.getApplication();
		rt.onReceive(null, new UdpMsg(frame(0xB5, rec), null, TcpMsg.MsgType.Receive));
		rt.onReceive(null, new UdpMsg(frame(0xAD, live), null, TcpMsg.MsgType.Receive));

		ChannelData c = StaticDatas.realTimeData.getDatas().get(0);
		assertEquals("照明", c.getName());
		assertEquals(0, c.getVisibility());
		assertEquals(1, c.getControl());
		assertTrue(c.isDeadLine());
		assertEquals("265", c.getMxgy());
		assertEquals("220", c.getA_v());
		assertEquals("1.5", c.getA_ld());
		assertEquals("2200", c.getA_p());
		assertEquals("-10.0", c.getA_t());
		assertEquals("10.0", c.getA_a());
		assertEquals("123.456", c.getPower());
		assertTrue(c.isOc());

		byte[] bad = frame(0xAD, live);
		// Data starts at byte 16 and the voltage at offset 6, so it sits in bytes 22 and 23.
		// Parsed, the frame would read 0x0010 = 16, so an unchanged 220 shows the frame was
		// dropped.
		bad[23] = 0x10; // voltage changed after the CRC was computed
		rt.onReceive(null, new UdpMsg(bad, null, TcpMsg.MsgType.Receive));
		assertEquals("220", StaticDatas.realTimeData.getDatas().get(0).getA_v());
	}

	@Test
	public void udpManagerFramesAndErrorReplyReachHandlerOnMainThread() throws Exception {
		final Message[] got = new Message[1];
		final Looper[] on = new Looper[1];
		HandlerUtil.HandlerMessage handler = new HandlerUtil.HandlerMessage(new HandlerUtil.OnReceiveMessage() {
			@Override
			public void handlerMessage(Message msg) {
				got[0] = Message.obtain(msg);
				on[0] = Looper.myLooper();
			}
		});
		try (DatagramSocket box = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			box.setSoTimeout(5000);
			// The port of this socket becomes the box's port, so UDPManager sends its frames here.
			StaticDatas.deviceData.setPort(String.valueOf(box.getLocalPort()));
			UDPManager udp = UDPManager.getInstance();

			udp.sendAlarmEnable("3", "10000000000000000000000000000001", handler);
			DatagramPacket p = receive(box);
			byte[] f = Arrays.copyOf(p.getData(), p.getLength());
			// 16 header bytes, 5 data bytes and 4 CRC bytes make 25; bytes 4 and 5 hold the 5.
			assertEquals(25, f.length);
			assertArrayEquals(bytes(0xF1, 0xD3, 0xDC, 0, 0, 5), Arrays.copyOf(f, 6));
			// Bytes 8 to 11 carry the send time in Unix seconds, high byte first.
			long sent = ((f[8] & 0xFFL) << 24) | ((f[9] & 0xFF) << 16) | ((f[10] & 0xFF) << 8) | (f[11] & 0xFF);
			assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
			assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78, 0x80, 0, 0, 1, 3), Arrays.copyOfRange(f, 12, 21));
			// frame(f) recomputes the CRC over the first 21 bytes, so equal trailers mean the
			// sender's CRC is right.
			assertArrayEquals(Arrays.copyOfRange(frame(f), 21, 25), Arrays.copyOfRange(f, 21, 25));

			byte[] reply = frame(0xD3, new byte[0]);
			// Flips one bit of the last CRC byte, so the reply's checksum no longer matches.
			reply[19] ^= 1;
			box.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			long end = System.currentTimeMillis() + 5000;
			while (got[0] == null && System.currentTimeMillis() < end) {
				// Idles the main looper each round so a reply posted to it reaches the handler.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
			assertNotNull("no reply message", got[0]);
			assertEquals(10, got[0].what);
			assertSame(Looper.getMainLooper(), on[0]);

			// the box keeps these 8 bytes; discovery reports them as hex that AddEleBoxActivity compares with md5(pwd)
			udp.sendChangePassword("abc", "abc", null);
			f = receive(box).getData();
			StringBuilder hex = new StringBuilder();
			// Bytes 16 to 31 are the data: the old and the new password's md5, 8 bytes each.
			for (int i = 16; i < 32; i++) hex.append(String.format("%02X", f[i] & 0xFF));
			assertEquals("3CD24FB0D6963F7D", UDPTooles.md5("abc"));
			assertEquals(UDPTooles.md5("abc") + UDPTooles.md5("abc"), hex.toString());

			// the lock command carries the logged-in user's id, as the other commands do
			udp.sendLock("3", null);
			assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78), Arrays.copyOfRange(receive(box).getData(), 12, 16));
		} finally {
			// Stops the shared UDPManager singleton so it does not stay running into later tests.
			UDPManager.getInstance().stop();
		}
	}

	private static DatagramPacket receive(DatagramSocket s) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[512], 512);
		s.receive(p);
		return p;
	}

	/** Reply frame: header with the box MAC, data, CRC32 trailer (high byte first). */
	private static byte[] frame(int cmd, byte[] data) {
		// The reply's data length goes in bytes 4 and 5, and the last four bytes are left for
		// frame(byte[]) to fill with the CRC.
		byte[] f = new byte[20 + data.length];
		f[0] = (byte) 0xF1;
		f[1] = (byte) cmd;
		put(f, 4, data.length, 2);
		System.arraycopy(MAC, 0, f, 8, 6);
		System.arraycopy(data, 0, f, 16, data.length);
		return frame(f);
	}

	private static byte[] frame(byte[] f) {
		f = f.clone();
		CRC32 crc = new CRC32();
		crc.update(f, 0, f.length - 4);
		put(f, f.length - 4, crc.getValue(), 4);
		return f;
	}

	private static void put(byte[] b, int off, long v, int n) {
		// Writes the low n bytes of v high byte first, so put(b, 0, 265, 2) gives 0x01, 0x09.
		for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> (8 * (n - 1 - i)));
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}
}
