/*
 * Runs three flows on shared static state in StaticDatas, which setUp and tearDown clear around
 * each test. The LAN flow runs SearchDeviceService, opens SearchActivity from AddEleBoxActivity,
 * clicks the found box, feeds the result back and saves, first without and then with the password.
 * The second test sends two UDP announcements straight to the service's port and forces a GC
 * before checking that both boxes are recorded. The NFC flow opens the add screen from a tag read
 * on SetupActivity and then hands it a tag it cannot read.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.BOX_ID;
import static com.quarivel.TestSupport.waitUntil;
import static com.quarivel.activity.EditBoxJobTest.fill;
import static com.quarivel.activity.EditBoxJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.ListView;

import com.quarivel.TestSupport;
import com.quarivel.common.Config;
import com.quarivel.common.StaticDatas;
import com.quarivel.services.SearchDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Adding a box: picked from the LAN search, and from an NFC tag read on any screen. */
@RunWith(RobolectricTestRunner.class)
public class AddBoxJobTest {

	@Before
	public void setUp() {
		// Both servers are started only once per run; these calls also point the app's settings at
		// them again.
		TestSupport.cloud();
		TestSupport.box();
		StaticDatas.deviceDatas.clear();
		StaticDatas.userDevices.clear();
		StaticDatas.isAddEleBox = false;
		ElectricBoxActivityTest.newUser();
	}

	@After
	public void tearDown() {
		StaticDatas.deviceDatas.clear();
		StaticDatas.deviceData = null;
		StaticDatas.mainActivity = null;
	}

	@Test
	public void boxFoundOnTheLanIsPickedAndAdded() {
		TestSupport.cloud().addBox(BOX_ID, TestSupport.BOX_PASSWORD, 4);
		// The service is only created, and it is destroyed in finally so its search stops even
		// when an assertion fails.
		ServiceController<SearchDeviceService> service = Robolectric.buildService(SearchDeviceService.class).create();
		try {
			AddEleBoxActivity add = Robolectric.buildActivity(AddEleBoxActivity.class).setup().get();
			add.searchAction(null);
			// The search screen is opened for a result; the test builds it from the recorded
			// intent and later hands its result back with receiveResult.
			ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
			ListView list = search.findViewById(R.id.list);
			waitUntil(() -> list.getCount() == 1, 15000);
			// Clicks the row view that the adapter builds, which is how SearchActivity sets its
			// result.
			list.getAdapter().getView(0, null, list).performClick();
			shadowOf(add).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
			assertEquals(BOX_ID, text(add, R.id.addelebox_deviceId));

			fill(add, R.id.addelebox_name, "Garage");
			fill(add, R.id.city, "深圳");
			add.saveAction(null);
			// The first save has no password and must be refused with this toast.
			assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
			fill(add, R.id.addelebox_pwd, TestSupport.BOX_PASSWORD);
			add.saveAction(null);
			waitUntil(add::isFinishing, 10000);
			assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
			assertEquals(BOX_ID, StaticDatas.deviceData.getLoginId()); // the first box becomes the current one
		} finally {
			service.destroy();
		}
		// Checked after destroy, once the service has stopped.
		assertTrue(StaticDatas.deviceDatas.isEmpty()); // the stopped search forgets the boxes it found
	}

	/** Two new boxes announced before the first login reply, with a GC meanwhile: the search keeps both. */
	@Test
	public void twoBoxesAnnouncedTogetherAreBothFound() throws Exception {
		ServiceController<SearchDeviceService> service = Robolectric.buildService(SearchDeviceService.class).create();
		try (DatagramSocket socket = new DatagramSocket()) {
			for (String id : new String[] {"A1A2A3A4A5A6", "B1B2B3B4B5B6"}) {
				// Each announcement carries its own id and points at the box server's HTTP port on
				// loopback; it goes to Config.Device_Port, where the service listens.
				byte[] xml = ("<?xml version=\"1.0\"?><RTD><SERVERINFO><LOGINID>" + id + "</LOGINID><IP>127.0.0.1</IP><PORT>"
						+ TestSupport.box().httpPort() + "</PORT></SERVERINFO></RTD>").getBytes();
				socket.send(new DatagramPacket(xml, xml.length, InetAddress.getByName("127.0.0.1"), Config.Device_Port));
			}
			Thread.sleep(500); // both logins go out before a reply is handled
			System.gc();
			waitUntil(() -> StaticDatas.deviceDatas.containsKey("A1A2A3A4A5A6") && StaticDatas.deviceDatas.containsKey("B1B2B3B4B5B6"), 10000);
		} finally {
			service.destroy();
		}
	}

	static Intent tag(String text) {
		// One MIME text/plain record inside an NDEF_DISCOVERED intent, as a read tag delivers it.
		NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", text.getBytes()));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
	}

	@Test
	public void nfcTagOpensTheAddScreenWithItsId() {
		Application app = RuntimeEnvironment.getApplication();
		// Turns on the NFC feature and an enabled adapter so NfcAdapter.getDefaultAdapter returns
		// one.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		StaticDatas.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
		// The tag text is the box id behind a leading "0".
		SetupActivity screen = Robolectric.buildActivity(SetupActivity.class, tag("0" + BOX_ID)).setup().get();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(3, started.getIntExtra("type", 0));
		ActivityController<AddEleBoxActivity> add = Robolectric.buildActivity(AddEleBoxActivity.class, started).setup();
		assertEquals(BOX_ID, text(add.get(), R.id.addelebox_deviceId));
		// newIntent hands a second tag to the add screen already running.
		add.newIntent(tag("0NOT-A-BOX-ID"));
		assertEquals("无法识别该NFC码！", ShadowToast.getTextOfLatestToast());
	}
}
