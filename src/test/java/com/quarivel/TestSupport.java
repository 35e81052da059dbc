package com.quarivel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.standin.BoxServer;
import com.quarivel.standin.CloudServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Shared helpers for tests: the stand-ins, pointed at by the app's settings, and waiting on the main looper. */
public final class TestSupport {

	private static CloudServer cloud;
	private static String saveDir;
	private static boolean keyed;

	private TestSupport() {
	}

	/** The cloud stand-in (started once), with ServerIP, the app-version host, baseSaveUrl and the public key set. */
	public static synchronized CloudServer cloud() {
		if (cloud == null) {
			cloud = new CloudServer();
			cloud.start();
			Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
			try {
				saveDir = Files.createTempDirectory("quarivel").toString();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		StaticDatas.ServerIP = cloud.url();
		StaticDatas.AppVersionServer = cloud.url();
		StaticDatas.baseSaveUrl = saveDir;
		StaticDatas.DiscoveryIP = "127.0.0.1";
		ShadowEnvironment.addExternalDir("storage"); // the external storage volume a device has (storage access reads it)
		if (!keyed) {
			String before = StaticDatas.pubKey;
			IntefaceManager.sendPublicKey(null);
			waitUntil(() -> !StaticDatas.pubKey.equals(before), 10000);
			keyed = true;
		}
		return cloud;
	}

	public static final String BOX_ID = "ABCDEF123456", BOX_PASSWORD = "12345678";
	private static BoxServer box;

	/** The box stand-in (started once, 4 lines), with the app's discovery address pointed at it. */
	public static synchronized BoxServer box() {
		if (box == null) {
			box = new BoxServer(BOX_ID, BOX_PASSWORD, 4);
			box.start();
			Runtime.getRuntime().addShutdownHook(new Thread(box::stop));
		}
		StaticDatas.DiscoveryIP = "127.0.0.1";
		return box;
	}

	/** The box stand-in made the current box, reached over UDP on this machine. */
	public static void udpBox() {
		box();
		DeviceData data = new DeviceData();
		data.setLoginId(BOX_ID);
		data.setIp("127.0.0.1");
		data.setPort("5918");
		data.setUDP(true);
		StaticDatas.deviceData = data;
	}

	/** Runs the main looper until cond holds; fails after ms milliseconds. */
	public static void waitUntil(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out after " + ms + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				fail("interrupted");
			}
		}
	}
}
