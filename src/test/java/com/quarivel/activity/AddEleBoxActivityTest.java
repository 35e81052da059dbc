/*
 * Runs Robolectric tests of AddEleBoxActivity's save path for a box found on the local network.
 * One test waits for DeviceDiscoveryUdp to put the box into the shared StaticDatas.deviceDatas
 * map. The other fills that map by hand and types the id in lower case. Both drive the form
 * through save, which returns the latest toast. The tests therefore share the global map and
 * ShadowToast state, and setUp and tearDown clear the map around each test.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.DeviceDiscoveryUdp;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.UDPTooles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding a box found on the LAN over UDP checks the typed password against the box's own. */
@RunWith(RobolectricTestRunner.class)
public class AddEleBoxActivityTest {

	@Before
	public void setUp() {
		// Calls the TestSupport cloud and box helpers and then empties the device map, so each
		// test starts with no discovered boxes.
		TestSupport.cloud();
		TestSupport.box();
		StaticDatas.deviceDatas.clear();
	}

	@After
	public void tearDown() {
		// Clears the map again so entries put here cannot reach other test classes that read
		// StaticDatas.deviceDatas.
		StaticDatas.deviceDatas.clear();
	}

	@Test
	public void discoveredBoxRefusesWrongPassword() {
		DeviceDiscoveryUdp discovery = new DeviceDiscoveryUdp(RuntimeEnvironment.getApplication());
		// Discovery fills StaticDatas.deviceDatas in the background; the wait below polls the map
		// for BOX_ID for up to 10000 ms.
		discovery.start();
		try {
			TestSupport.waitUntil(() -> StaticDatas.deviceDatas.containsKey(TestSupport.BOX_ID), 10000);
		} finally {
			// kill sits in finally so the discovery thread stops even when the wait runs out and
			// throws.
			discovery.kill();
		}
		// The discovered entry holds the UDPTooles.md5 form of the box password, not the plain
		// text.
		assertEquals(UDPTooles.md5(TestSupport.BOX_PASSWORD), StaticDatas.deviceDatas.get(TestSupport.BOX_ID).getPasswork());
		assertEquals("密码错误！", save(TestSupport.BOX_ID, "wrong-pass"));
	}

	@Test
	public void idTypedInLowerCaseFindsDiscoveredBox() {
		DeviceData found = new DeviceData();
		found.setLoginId(TestSupport.BOX_ID);
		found.setIp("127.0.0.1");
		found.setPort("5918");
		found.setUDP(true);
		// Stored in the same md5 form that discovery gives, so this entry matches the one the
		// first test waits for.
		found.setPasswork(UDPTooles.md5(TestSupport.BOX_PASSWORD));
		StaticDatas.deviceDatas.put(TestSupport.BOX_ID, found);
		// The map key is BOX_ID as given while the form gets its lower-case form; reaching the
		// same wrong-password toast as the first test shows the entry was still found.
		assertEquals("密码错误！", save(TestSupport.BOX_ID.toLowerCase(), "wrong-pass"));
	}

	/** Fills the form, saves and returns the toast shown. */
	private static String save(String id, String password) {
		AddEleBoxActivity add = Robolectric.buildActivity(AddEleBoxActivity.class).setup().get();
		((EditText) add.findViewById(R.id.addelebox_deviceId)).setText(id);
		((EditText) add.findViewById(R.id.addelebox_pwd)).setText(password);
		((EditText) add.findViewById(R.id.addelebox_name)).setText("Garage");
		((TextView) add.findViewById(R.id.city)).setText("深圳");
		// Reset first, so a toast left from an earlier step cannot be returned as this save's
		// result.
		ShadowToast.reset();
		// The action handler takes a View, and null is passed because the form fields alone carry
		// the input.
		add.saveAction(null);
		return ShadowToast.getTextOfLatestToast();
	}
}
